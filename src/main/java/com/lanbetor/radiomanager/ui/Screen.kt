/*
 * Lists the app's screens that the root composable routes between.
 */
package com.lanbetor.radiomanager.ui

enum class Screen {
    SETUP,
    LOGIN,
    COMPANY, CUSTOMER,
    TECH_GATE,
    TECHNICIAN,
}
