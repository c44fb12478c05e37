/*
 * Stores the auth token and the signed-in Session in the default SharedPreferences for
 * AtomCoach.context, looked up again on each call. Writes go through the private save helpers,
 * which use apply(), so the change is written to disk asynchronously while later reads in the same
 * process already see it. The Session is kept as a JSON string produced by Gson.
 */
package com.taltenex.atomcoach.util

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.taltenex.atomcoach.AtomCoach
import com.taltenex.atomcoach.model.coach.Session

object Settings {

    private const val CURRENT_TOKEN = "token"
    private const val CURRENT_USER = "user"

    private fun sharedPreferences(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(AtomCoach.context)
    }

    private fun saveString(key: String, value: String?) {
        val prefs = sharedPreferences().edit()
        prefs.putString(key, value)
        prefs.apply()
    }

    private fun saveInt(key: String, value: Int) {
        val prefs = sharedPreferences().edit()
        prefs.putInt(key, value)
        prefs.apply()
    }

    private fun saveBoolean(key: String, value: Boolean) {
        val prefs = sharedPreferences().edit()
        prefs.putBoolean(key, value)
        prefs.apply()
    }

    fun saveToken(token: String) {
        saveString(CURRENT_TOKEN, token)
    }

    fun getCurrentToken(): String? {
        return sharedPreferences().getString(CURRENT_TOKEN, null)
    }

    fun saveUser(session: Session?) {
        saveString(CURRENT_USER, Gson().toJson(session))
    }

    val currentUser: Session? get() {
        val session = sharedPreferences().getString(CURRENT_USER, null)
        // Parses the stored JSON again on each read, so every access returns a new Session object
        // rather than a cached one.
        return Gson().fromJson(session, Session::class.java)
    }

}
