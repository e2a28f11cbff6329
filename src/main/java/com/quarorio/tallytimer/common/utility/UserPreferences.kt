/*
 * Keeps app settings (appearance, layout, event order, a profession code, a favorite flag) and
 * widget-to-event links in one private SharedPreferences file behind a singleton. init must run
 * before any other call, because every getter and setter goes through the lateinit handle. Setters
 * commit with apply, which writes in the background, and getters fall back to fixed defaults.
 */
package com.quarorio.tallytimer.common.utility

import android.content.Context
import android.content.SharedPreferences

object UserPreferences {
    private const val PREF_NAME = "user_pref"
    private const val APPEARANCE = "appearance"
    private const val LAYOUT = "layout"

    private const val EVENT_ORDER = "event_order"

    private const val USER_PROFESSION = "user_profession"
    private const val FAVORITE = "favorite"

    /**
     * Reading this before init has run throws UninitializedPropertyAccessException.
     */
    private lateinit var sharedPreferences: SharedPreferences


    fun init(context: Context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    }

    fun clearAllPreferences() {
        sharedPreferences.edit().clear().apply()
    }

    /**
     * Writes the default values rather than removing the keys, and leaves the widget_ entries as
     * they are.
     */
    fun clearCache(){
        setUserProfession(0)
        setFavorite(false)

        setLayout("List")
        setAppearance("System Default")
        setEventOrder("Manual")
    }

    /**
     * Each widget has its own key, so widget 7 is read from "widget_7". A result of -1 means no
     * event has been stored for it.
     */
    fun getEventByWidget(widgetId: Int): Int{
        return sharedPreferences.getInt("widget_$widgetId", -1)
    }

    fun setEventByWidget(widgetId: Int, eventId: Int){
        sharedPreferences.edit().putInt("widget_$widgetId", eventId).apply()
    }

    fun getAppearance(): String{
        // The elvis fallback only satisfies Kotlin's nullable return type from getString.
        return sharedPreferences.getString(APPEARANCE, "System Default") ?: "System Default"
    }

    fun setAppearance(appearance: String){
        sharedPreferences.edit().putString(APPEARANCE, appearance).apply()
    }

    fun getLayout(): String{
        return sharedPreferences.getString(LAYOUT, "List") ?: "List"
    }

    fun setLayout(layout: String){
        sharedPreferences.edit().putString(LAYOUT, layout).apply()
    }

    fun getEventOrder(): String{
        return sharedPreferences.getString(EVENT_ORDER, "Manual") ?: "Manual"
    }

    fun setEventOrder(eventOrder: String){
        sharedPreferences.edit().putString(EVENT_ORDER, eventOrder).apply()
    }

    fun getUserProfession(): Int {
        return sharedPreferences.getInt(USER_PROFESSION, 0)
    }

    fun setUserProfession(profession: Int) {
        sharedPreferences.edit().putInt(USER_PROFESSION, profession).apply()
    }

    fun getFavorite(): Boolean{
        return sharedPreferences.getBoolean(FAVORITE, false)
    }

    fun setFavorite(favorite: Boolean){
        sharedPreferences.edit().putBoolean(FAVORITE, favorite).apply()
    }


}
