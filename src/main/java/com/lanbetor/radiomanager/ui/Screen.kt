/*
 * Lists the app's screens; being private, it is usable only within this file.
 */
package com.lanbetor.radiomanager.ui

private enum class Screen {
    SETUP,
    LOGIN,
    COMPANY, CUSTOMER,
    TECH_GATE,
    TECHNICIAN,
}
