/*
 * Holds the home screen's bottom-menu selection, the advanced toggle and the user's settings as
 * Compose state. Settings are loaded from UserPreferences when the view model is created and
 * written back on every change, while the other two states live only as long as the view model.
 */
package com.quarorio.tallytimer.ui.view_model

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.quarorio.tallytimer.common.utility.UserPreferences
import com.quarorio.tallytimer.data.model.Settings

class HomeViewModel : ViewModel() {

    /**
     * The selected menu starts at index 1.
     */
    private val _bottomMenuState = mutableIntStateOf(1)
    val bottomMenuState: State<Int> = _bottomMenuState

    private val _settingsState = mutableStateOf(Settings())
    val settingsState: State<Settings> = _settingsState

    private val _showAdvancedState = mutableStateOf(false)
    val showAdvancedState: State<Boolean> = _showAdvancedState

    init {
        // Replaces the default Settings() with stored values, so observers never see the defaults.
        _settingsState.value = Settings(
            appearance = UserPreferences.getAppearance(),
            layout = UserPreferences.getLayout(),
            eventOder = UserPreferences.getEventOrder(),
            userProfession = UserPreferences.getUserProfession(),
            showFavorite = UserPreferences.getFavorite(),
        )
    }

    fun setBottomMenuState(state: Int) {
        _bottomMenuState.intValue = state
    }

    fun setShowAdvanceState(state: Boolean) {
        _showAdvancedState.value = state
    }

    /**
     * State is updated before persisting, and every one of the five fields is written even if only
     * one changed; the eventOder field maps to the EventOrder preference.
     */
    fun setSettingsState(settings: Settings) {
        _settingsState.value = settings

        UserPreferences.let {
            it.setAppearance(settings.appearance)
            it.setLayout(settings.layout)
            it.setEventOrder(settings.eventOder)
            it.setUserProfession(settings.userProfession)
            it.setFavorite(settings.showFavorite)
        }
    }

}
