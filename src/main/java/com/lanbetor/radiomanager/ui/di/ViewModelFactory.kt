/*
 * Makes the MainViewModel around the repository that AppModule wires.
 */
package com.lanbetor.radiomanager.ui.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lanbetor.radiomanager.data.repository.AppRepository
import com.lanbetor.radiomanager.ui.MainViewModel

/**
 * Builds only MainViewModel, and every instance shares the single repository given to this
 * factory.
 */
class ViewModelFactory(private val repository: AppRepository) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass must be MainViewModel or a supertype of it, so the cast below matches; any
        // other class throws IllegalArgumentException.
        require(modelClass.isAssignableFrom(MainViewModel::class.java)) { "Unknown ViewModel: $modelClass" }
        return MainViewModel(repository) as T
    }
}
