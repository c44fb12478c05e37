package com.example.myapplication.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.irshulx.R
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.taltenex.atomcoach.AtomCoach
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Muestra un mensaje personalizado con snackbar
 *
 * @param msg Mensaje
 * @param isBlack Si el fondo es negro o blanco
 * @param block Acciones
 */
fun View.showSnackMessage(msg: String, isBlack: Boolean = false, block: () -> Unit = {}) {
    val snack = Snackbar.make(this, msg, Snackbar.LENGTH_SHORT)
    val view = snack.view
    val textView = view.findViewById<TextView>(R.id.snackbar_text)
    val button = view.findViewById<Button>(R.id.snackbar_action)

    // Colors are resolved from the application context held by AtomCoach, not from this view.
    button.setBackgroundColor(ContextCompat.getColor(AtomCoach.context, com.kusu.loadingbutton.R.color.transparent))

    if (isBlack) {
        view.setBackgroundColor(
            ContextCompat.getColor(
                AtomCoach.context, com.taltenex.atomcoach.R.color.black
            )
        )
        textView.setTextColor(ContextCompat.getColor(AtomCoach.context, R.color.white))
        button.setTextColor(ContextCompat.getColor(AtomCoach.context, R.color.white))
    } else {
        view.setBackgroundColor(
            ContextCompat.getColor(
                AtomCoach.context, R.color.white
            )
        )
        textView.setTextColor(ContextCompat.getColor(AtomCoach.context, (com.taltenex.atomcoach.R.color.black)))
        button.setTextColor(ContextCompat.getColor(AtomCoach.context, com.taltenex.atomcoach.R.color.black))
    }

    button.isAllCaps = false
    button.text = "Ok"
    button.visibility = View.VISIBLE
    // The action always shows "Ok". block runs before the snackbar is dismissed.
    button.setOnClickListener {
        block()
        snack.dismiss()
    }
    snack.show()
}

/**
 * Abrir actividad creando una nueva tarea
 *
 * @param T Actividad destino
 * @param it Actividad destino
 * @param extras Extras
 */
fun <T> Context.openActivityNew(it: Class<T>, extras: (Bundle.() -> Unit) = {}) {
    val intent = Intent(this, it).apply {
        val bundle = Bundle()
        bundle.extras()
        putExtras(bundle)
        // CLEAR_TASK only works together with NEW_TASK. The existing task is cleared, so Back does
        // not return to the caller.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
    }
    startActivity(intent)
}

/**
 * Abrir actividad
 *
 * @param T Actividad destino
 * @param it Actividad destino
 * @param extras Extras
 */
fun <T> Context.openActivity(it: Class<T>, extras: (Bundle.() -> Unit) = {}) {
    val intent = Intent(this, it).apply {
        val bundle = Bundle()
        bundle.extras()
        putExtras(bundle)
    }
    startActivity(intent)
}

/**
 * Abrir fragmento
 *
 * @param T Fragmento destino
 * @param fragment Fragmento
 * @param tag Nombre del fragmento
 * @param containerViewId Contenedor del fragmento
 * @param commitNow Confirmar la transacción de inmediato
 * @param addToBackStack Sin efecto en este método
 * @param isMenu Si el fragmento abierto va a ser abierto como menu, para regresar a la raiz
 */
fun <T : Fragment> AppCompatActivity.replaceFragmentHome(
    fragment: T,
    tag: String,
    containerViewId: Int = com.taltenex.atomcoach.R.id.content_frame,
    commitNow: Boolean = false,
    addToBackStack: Boolean = false,
    isMenu: Boolean = false
): T {
    val ft = supportFragmentManager.beginTransaction()
    ft.replace(containerViewId, fragment, tag)
    if (isMenu)
        // Removes the back stack entry named tag and everything above it. The pop is queued before
        // this transaction is committed.
        supportFragmentManager.popBackStack(
            tag,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
    // Same state-saved rule as replaceFragmentSafely.
    if (supportFragmentManager.isStateSaved) {
        if (commitNow) {
            ft.commitNowAllowingStateLoss()
        } else {
            ft.commitAllowingStateLoss()
        }
    } else {
        if (commitNow) {
            ft.commitNow()
        } else {
            ft.commit()
        }
    }
    return fragment
}

/**
 * Abrir fragmento
 *
 * @param T Fragmento destino
 * @param fragment Fragmento
 * @param tag Nombre del fragmento
 * @param containerViewId Contenedor del fragmento
 * @param commitNow Confirmar la transacción de inmediato
 * @param addToBackStack Agregar el fragmento a la pila de regreso
 * @param isMenu Si el fragmento abierto va a ser abierto como menu, para regresar a la raiz
 */
fun <T : Fragment> AppCompatActivity.replaceFragmentSafely(
    fragment: T,
    tag: String,
    containerViewId: Int = com.taltenex.atomcoach.R.id.content_frame,
    commitNow: Boolean = false,
    addToBackStack: Boolean = true,
    isMenu: Boolean = false
): T {
    val ft = supportFragmentManager.beginTransaction()
    // Order is enter, exit, popEnter, popExit. The last two run when this entry is popped.
    ft.setCustomAnimations(
        com.taltenex.atomcoach.R.anim.enter_from_right,
        com.taltenex.atomcoach.R.anim.exit_to_left,
        com.taltenex.atomcoach.R.anim.enter_from_left,
        com.taltenex.atomcoach.R.anim.exit_to_right
    )
    ft.replace(containerViewId, fragment, tag)
    // If commitNow is true, isMenu and addToBackStack must both be false, because commitNow throws
    // for transactions added to the back stack.
    if (isMenu) {
        supportFragmentManager.popBackStack(
            "FRAGMENT_MENU",
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        // Popping any existing "FRAGMENT_MENU" entry inclusively and then re-adding it under the
        // same name keeps at most one menu entry. Back from a menu chain returns to the state
        // before the first menu was opened.
        ft.addToBackStack("FRAGMENT_MENU")
    } else {
        if (addToBackStack)
            ft.addToBackStack(tag)
    }
    // Committing after the state is saved throws IllegalStateException. The allowing-state-loss
    // variants avoid that, but the change may be lost if the activity is restored.
    if (supportFragmentManager.isStateSaved) {
        if (commitNow) {
            ft.commitNowAllowingStateLoss()
        } else {
            ft.commitAllowingStateLoss()
        }
    } else {
        if (commitNow) {
            ft.commitNow()
        } else {
            ft.commit()
        }
    }
    return fragment
}

/**
 * Agregar fragmento, o devolver el existente con el mismo nombre
 *
 * @param T Fragmento destino
 * @param fragment Fragmento
 * @param tag Nombre del fragmento
 * @param containerViewId Contenedor del fragmento
 * @param commitNow Confirmar la transacción de inmediato
 * @param addToBackStack Agregar el fragmento a la pila de regreso
 * @param isMenu Sin efecto en este método
 */
fun <T : Fragment> AppCompatActivity.addFragmentSafely(
    fragment: T,
    tag: String,
    containerViewId: Int = com.taltenex.atomcoach.R.id.content_frame,
    commitNow: Boolean = false,
    addToBackStack: Boolean = true,
    isMenu: Boolean = false
): T {
    // When a fragment with this tag already exists, the passed fragment is never added.
    val found = findFragmentByTag(tag)
    if (found == null) {
        val ft = supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(
            com.taltenex.atomcoach.R.anim.enter_from_right,
            com.taltenex.atomcoach.R.anim.exit_to_left,
            com.taltenex.atomcoach.R.anim.enter_from_left,
            com.taltenex.atomcoach.R.anim.exit_to_right
        )
        ft.add(containerViewId, fragment, tag)
        // If commitNow is true, addToBackStack must be false, because commitNow throws for back
        // stack transactions.
        if (addToBackStack)
            ft.addToBackStack(tag)
        if (supportFragmentManager.isStateSaved) {
            if (commitNow) {
                ft.commitNowAllowingStateLoss()
            } else {
                ft.commitAllowingStateLoss()
            }
        } else {
            if (commitNow) {
                ft.commitNow()
            } else {
                ft.commit()
            }
        }
        return fragment
    } else {
        // This is an unchecked cast. If the existing fragment is of another type,
        // ClassCastException appears where the caller uses the result.
        return found as T
    }
}

/**
 * Buscar fragmento por nombre
 *
 * @param tag Nombre del fragmento
 * @return fragment
 */
fun AppCompatActivity.findFragmentByTag(
    tag: String
) = supportFragmentManager.findFragmentByTag(tag)

/**
 * Valida que sea un email
 *
 * @return boolean
 */
fun CharSequence?.isValidEmail() =
    !this.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()

/**
 * Valida que no sea null ni vacío
 *
 * @return boolean
 */
fun CharSequence?.isNotNull() =
    !this.isNullOrEmpty()

/**
 * Ocultar teclado
 */
fun Fragment.hideKeyboard() {
    view?.let { activity?.hideKeyboard(it) }
}

/**
 * Ocultar teclado
 */
fun AppCompatActivity.hideKeyboard() {
    // Falls back to a new unattached View when nothing has focus, so the call never receives null.
    hideKeyboard(currentFocus ?: View(this))
}

/**
 * Ocultar teclado del fragmento
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(fragment: Fragment) = fragment.hideKeyboard()

/**
 * Ocultar teclado de la actividad
 */
@JvmName("hideKeyboardOf")
fun hideKeyboard(activity: AppCompatActivity) = activity.hideKeyboard()

/**
 * Ocultar teclado
 *
 * @param view View. (Id editText)
 */
fun Context.hideKeyboard(view: View) {
    val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Obtiene cantidad de dias de para acumular según el periodo
 *
 * @return int
 */
fun String.getDays(): Int {
    val spl = this.split('.')
    // A non-numeric or empty part before the dot throws NumberFormatException, which is not caught
    // here. For example, "3.months" gives 90, "2.weeks" gives 14, "1.year" gives 360, and "5"
    // gives 5.
    val days = spl[0].toInt()
    // Only an exact two-part split reads the period. "1.2.weeks" has three parts, so it falls back
    // to days and returns 1.
    val period = if (spl.size == 2) spl[1] else "days"
    // An unknown period returns the raw number. Large counts can overflow Int when multiplied.
    return when (period) {
        "day" -> days
        "days" -> days
        "month" -> (days * 30)
        "months" -> (days * 30)
        "week" -> (days * 7)
        "weeks" -> (days * 7)
        "year" -> (days * 360)
        "years" -> (days * 360)
        else -> days
    }
}

/**
 * Convierte una fecha (dd-MM-yyyy) a un formato largo (EEEE dd MMMM yyyy)
 *
 * @return String
 */
fun String.simpleDate(): String {
    var result = ""
    try {
        // The parser is lenient by default, so "32-01-2020" rolls over to 1 February. Default
        // locale and time zone apply.
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val date = sdf.parse(this)
        // The leading space stays in the result, because capitalizeWords keeps the empty first
        // word. The two resource strings sit inside single quotes, so they must not contain a
        // quote themselves.
        val format =
            " EEEE dd '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from)
            }' MMMM '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from_in)
            }' yyyy"
        result = SimpleDateFormat(format).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {
        try {
            // This pattern is tried only when the first parse throws. If both fail, the result is
            // "".
            val sdf = SimpleDateFormat("dd-M-yyyy")
            val date = sdf.parse(this)
            val format =
                " EEEE dd '${
                    AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from)
                }' MMMM '${
                    AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from_in)
                }' yyyy"
            result = SimpleDateFormat(format).format(date).toString()
            result = result.capitalizeWords()
        } catch (e: Exception) {

        }
    }
    return result
}

/**
 * Convierte una fecha (dd-MM-yyyy) a un formato corto (dd MMM yyyy)
 *
 * @return String
 */
fun String.simpleDateSmall(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val date = sdf.parse(this)
        val shortFormat = "dd MMM yyyy"
        result = SimpleDateFormat(shortFormat).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {
        try {
            val sdf = SimpleDateFormat("dd-M-yyyy")
            val date = sdf.parse(this)
            val shortFormat = "dd MMM yyyy"
            result = SimpleDateFormat(shortFormat).format(date).toString()
            result = result.capitalizeWords()
        } catch (e: Exception) {

        }
    }
    return result
}

/**
 * Convierte una fecha (dd-MM-yy) a un formato largo (EEEE dd MMMM yyyy)
 *
 * @return String
 */
fun String.simpleDateYY(): String {
    var result = ""
    try {
        // Two-digit years resolve to within 80 years before and 20 years after the current date.
        // For example, "05-03-21" becomes 2021.
        val sdf = SimpleDateFormat("dd-MM-yy")
        val date = sdf.parse(this)
        val format =
            " EEEE dd '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from)
            }' MMMM '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from_in)
            }' yyyy"
        result = SimpleDateFormat(format).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Capitalizar palabras a mayusculas
 *
 * @return String
 */
fun String.capitalizeWords(): String {
    // Only the first character of each word is changed. Repeated spaces are kept as empty words.
    return split(" ").joinToString(" ") { it.capitalize() }
}

/**
 * Convierte una fecha (yyyy-MM-dd) a un formato largo (EEEE dd MMMM yyyy)
 *
 * @return String
 */
fun String.simpleDateYYMMDD(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(this)
        val format =
            " EEEE dd '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from)
            }' MMMM '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from_in)
            }' yyyy"
        result = SimpleDateFormat(format).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte una fecha (yyyy-MM-dd) a un formato largo sin día de la semana (dd MMMM yyyy)
 *
 * @return String
 */
fun String.birthDate(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(this)
        // Unlike simpleDate, there is no leading space and no weekday.
        val format =
            "dd '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from)
            }' MMMM '${
                AtomCoach.context.getString(com.taltenex.atomcoach.R.string.from_in)
            }' yyyy"
        result = SimpleDateFormat(format).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte una fecha (yyyy-MM-dd) a un formato corto (dd MMM yyyy)
 *
 * @return String
 */
fun String.birthDateSmall(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = sdf.parse(this)
        val shortFormat = "dd MMM yyyy"
        result = SimpleDateFormat(shortFormat).format(date).toString()
        result = result.capitalizeWords()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte fecha del usuario (dd-MM-yyyy) a fecha del server para guardado, con GMT 00, formato (yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
 *
 * @return String
 */
fun String.simpleDateTimeServer(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        // Parsed and printed in GMT, so the day stays as picked: "15-03-2020" gives
        // "2020-03-15T00:00:00.000Z" in every time zone.
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val date = sdf.parse(this)

        val dateGMT =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // The 'Z' in the pattern is literal text, so only this time zone makes that suffix true.
        dateGMT.timeZone = TimeZone.getTimeZone("GMT")
        result = dateGMT.format(date).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte fecha del usuario (yyyy-MM-dd) a fecha del server para guardado, con GMT 00, formato (yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
 *
 * @return String
 */
fun String.simpleDateTimeServerYYYYMMDD(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val date = sdf.parse(this)

        val dateGMT =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        // Parsed and printed in GMT, so the day (and month) stays as given. 'Z' is literal text.
        dateGMT.timeZone = TimeZone.getTimeZone("GMT")
        result = dateGMT.format(date).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Obtiene la hora (hh:mm a) de una fecha (dd-MM-yyyy HH:mm)
 *
 * @return time
 */
fun timeFromDate(date: String): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("dd-MM-yyyy HH:mm")
        val parsed = sdf.parse(date)
        val dateFormat =
            SimpleDateFormat("hh:mm a")
        // Input hours are 0–23 and output hours are 01–12. For example, "01-02-2020 15:10" gives
        // "03:10 PM".
        result = dateFormat.format(parsed).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte una fecha (dd-MM-yyyy) a (yyyy-MM-dd)
 *
 * @return String
 */
fun timeRoutine(date: String): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val parsed = sdf.parse(date)
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd")
        result = dateFormat.format(parsed).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte una fecha (yyyy-MM-dd) a Date, o null si no es válida
 *
 * @return Date
 */
fun dateRoutine(date: String): Date? {
    var result: Date? = null
    try {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Returns null instead of throwing when parsing fails.
        result = sdf.parse(date)
    } catch (e: Exception) {

    }
    return result
}

/**
 * Formatea números de un digito con un cero adelante (0#)
 *
 * @return String
 */
fun String.twoNumbers(): String = if (this.length == 1) "0${this}" else this

/**
 * Carga el avatar por defecto en la imagen
 */
fun ImageView.setDefaultAvatar() {
    Picasso.get()
        .load(Uri.parse("https://images.example/members/default-avatar.png"))
        .into(this)
}

/**
 * Convierte una hora (HH:mm) (15:10) a un formato (hh:mm a)
 *
 * @return String
 */
fun String.timeToStringAMPM(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("HH:mm")
        val date = sdf.parse(this)
        // For example, "15:10" gives "03:10 PM". The AM/PM marker follows the default locale.
        result = SimpleDateFormat("hh:mm a").format(date).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Convierte una hora del usuario a hora del server, formato (HH:mm) a (HH:mm:ss)
 *
 * @return time
 */
fun String.timeToServer(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("HH:mm")
        val date = sdf.parse(this)
        // For example, "7:05" gives "07:05:00".
        result = SimpleDateFormat("HH:mm:ss").format(date).toString()
    } catch (e: Exception) {

    }
    return result
}

/**
 * Suma días a una fecha (dd-MM-yyyy HH:mm:ss) y la convierte a formato del server con GMT 00 (yyyy-MM-dd'T'HH:mm:ss.SSS'Z')
 *
 * @param plus Días a sumar
 * @return String
 */
fun String.dateTimeServerYYYYMMDD(plus: Int): String {
    return try {
        val format = SimpleDateFormat("dd-MM-yyyy HH:mm:ss")
        val calendar = Calendar.getInstance()
        // If parsing fails, the calendar keeps the current time, so the result is "now plus the
        // given days" rather than "".
        try {
            calendar.time = format.parse(this)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        // Adding to DAY_OF_MONTH rolls over month and year boundaries. A negative value subtracts
        // days.
        calendar.add(Calendar.DAY_OF_MONTH, plus)
        // Formatting and re-parsing through the same pattern drops milliseconds, so the output
        // always ends in ".000Z".
        val date = format.parse(format.format(calendar.time))

        val dateGMT =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")

        dateGMT.timeZone = TimeZone.getTimeZone("GMT")
        dateGMT.format(date).toString()
    } catch (e: Exception) {
        ""
    }
}

/**
 * Convierte una fecha (dd-MM-yyyy) a (yyyy-MM-dd)
 *
 * @return String
 */
fun String.dateSmall(): String {
    var result = ""
    try {
        val sdf = SimpleDateFormat("dd-MM-yyyy")
        val date = sdf.parse(this)
        val dateFormat =
            SimpleDateFormat("yyyy-MM-dd")
        result = dateFormat.format(date).toString()
    } catch (e: Exception) {
        try {
            // Fallback parse. If both parses fail, the result stays "".
            val sdf = SimpleDateFormat("dd-M-yyyy")
            val date = sdf.parse(this)
            val dateFormat =
                SimpleDateFormat("yyyy-MM-dd")
            result = dateFormat.format(date).toString()
        } catch (e: Exception) {
            result = ""
        }
    }
    return result
}
