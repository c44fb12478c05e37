/*
 * Hosts the home screen, whose drawer menu is built from HomeMenu items. Clicks in the drawer and
 * in the menu fragment placed at startup both go through navigateFragment, which swaps the screen
 * in the container. Each destination is pushed onto the back stack above the menu fragment, and
 * toHome pops all of them at once to return to it. Public helpers let the shown screens restyle
 * the title, background and status bar, close the drawer on back, and show or hide a shared
 * loading dialog.
 */
package com.taltenex.atomcoach.home

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.FragmentManager
import com.example.myapplication.util.openActivityNew
import com.example.myapplication.util.replaceFragmentHome
import com.example.myapplication.util.replaceFragmentSafely
import com.taltenex.atomcoach.R
import com.taltenex.atomcoach.assistants.AssistantsHomeFragment
import com.taltenex.atomcoach.birthday.BirthdayFragment
import com.taltenex.atomcoach.dommy.InConstructionFragment
import com.taltenex.atomcoach.login.LoginActivity
import com.taltenex.atomcoach.model.HomeMenu
import com.taltenex.atomcoach.partners.PartnersFragment
import com.taltenex.atomcoach.util.BaseActivity
import com.taltenex.atomcoach.util.Settings
import com.taltenex.atomcoach.wod_routine.WodRoutineFragment
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    // Built in onCreate, so isLoading and hideLoading have a dialog to act on even before
    // showLoading runs; each showLoading call replaces it.
    lateinit var loading: AlertDialog
    private var adapter: MainMenuAdapter? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    // FLAG_LAYOUT_NO_LIMITS lets the window draw behind the status bar, so the backgrounds set by
    // the title methods reach the top edge.
    private fun setFlagsFullScreen() {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
    }

    // Light style: black title on a white background with dark status bar icons. The visibility
    // value is assigned, not combined, so any other flags on the decor view are cleared.
    fun setWhiteTitle(title: String) {
        changeTitleWindow(title)
        appbar.setBackgroundResource(R.color.transparent)
        changeTitleWindowColor(Color.BLACK)
        container.background =
            resources.getDrawable(R.drawable.white_background, null)
        // Change statusbar to dark icons/texts
        window.decorView.systemUiVisibility =  View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        setFlagsFullScreen()
    }

    // Dark style with white title; isHome picks the main_back drawable for the menu screen,
    // otherwise a plain black background. Only the light status bar bit is cleared, so other
    // visibility flags are kept.
    fun setBlackTitle(title: String, isHome: Boolean) {
        changeTitleWindow(title)
        appbar.setBackgroundResource(R.color.transparent)
        changeTitleWindowColor(Color.WHITE)
        if (isHome) {
            container.background =
                resources.getDrawable(R.drawable.main_back, null)
        } else {
            container.background =
                resources.getDrawable(R.drawable.black_background, null)
        }
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // Change statusbar to light icons/texts
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        setFlagsFullScreen()
    }

    // Same as setBlackTitle with isHome false, except that the container gets the light black
    // background.
    fun setLightBlackTitle(title: String) {
        changeTitleWindow(title)
        appbar.setBackgroundResource(R.color.transparent)
        changeTitleWindowColor(Color.WHITE)
        container.background =
            resources.getDrawable(R.drawable.light_black_background, null)
        window.statusBarColor = ContextCompat.getColor(this, R.color.black)
        // Change statusbar to light icons/texts
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        setFlagsFullScreen()
    }

    override fun getLayoutResourceId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {

        // The screens take their member and callbacks in their constructors, which a saved state
        // cannot bring back, so a recreated activity starts again from the menu below.
        super.onCreate(null)

        // The home button shows the menu icon and toggles the drawer in onOptionsItemSelected; the
        // title is set through changeTitleWindow instead of the action bar title.
        setSupportActionBar(findViewById(R.id.appbar))
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_menu_toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        loading = SpotsDialog.Builder()
                        .setContext(this)
                        .build()

        // The menu fragment sits below every back stack entry, and its clicks use the same ids as
        // the drawer.
        replaceFragmentHome(MenuFragment { navigateFragment(it) }, "FRAGMENT_MENU")

        exitButton.setOnClickListener {
            exitApp()
        }

        setMenu()

    }

    // The token is cleared before LoginActivity opens, so the session is already gone when login
    // shows.
    fun exitApp(){
        Settings.saveToken("")
        openActivityNew(LoginActivity::class.java)
    }

    // Menu item ids are the keys handled by navigateFragment
    private fun setMenu(){
        // The first item uses the literal id 1, not a resource id, and navigateFragment maps it to
        // toHome. Rows appear in the order the items are added.
        val list = mutableListOf<HomeMenu>()
        val option1 = HomeMenu()
        option1.id = 1
        option1.text = resources.getString(R.string.start)
        option1.iconResource = R.drawable.ic_initial
        list.add(option1)
        val option2 = HomeMenu()
        option2.id = R.id.buttonPartners
        option2.text = resources.getString(R.string.partners)
        option2.iconResource = R.drawable.ic_partners_menu
        list.add(option2)
        val option3 = HomeMenu()
        option3.id = R.id.buttonWods
        option3.text = resources.getString(R.string.routines)
        option3.iconResource = R.drawable.ic_icon_wods
        list.add(option3)
        val option4 = HomeMenu()
        option4.id = R.id.buttonAssistants
        option4.text = resources.getString(R.string.assistants)
        option4.iconResource = R.drawable.ic_assistants_menu
        list.add(option4)
        val option5 = HomeMenu()
        option5.id = R.id.buttonProfile
        option5.text = resources.getString(R.string.profile)
        option5.iconResource = R.drawable.ic_account
        list.add(option5)
        val option6 = HomeMenu()
        option6.id = R.id.buttonBirthday
        option6.text = resources.getString(R.string.birthday)
        option6.iconResource = R.drawable.ic_cake
        list.add(option6)

        adapter = MainMenuAdapter(list){onItemClick(it)}
        recyclerViewMenuMain.adapter = adapter
    }


    // Each destination is a new fragment instance, added to the back stack under its own tag, so
    // Back returns to the previous screen. Id 1 and any unknown id pop back to the menu. Example:
    // tapping Partners and then Routines stacks two entries, and choosing Start pops both.
    private fun navigateFragment(id : Int){
        when (id) {
            1 ->  {
                toHome()
            }
            R.id.buttonPartners -> {
                replaceFragmentSafely(PartnersFragment(), "FRAGMENT_PARTNERS", addToBackStack = true)
            }
            R.id.buttonWods -> {
                replaceFragmentSafely(WodRoutineFragment(), "FRAGMENT_WODS_ROUTINE", addToBackStack = true)
            }
            R.id.buttonBirthday -> {
                replaceFragmentSafely(BirthdayFragment(), "FRAGMENT_BIRTHDAY", addToBackStack = true)
            }
            R.id.buttonAssistants -> {
                replaceFragmentSafely(AssistantsHomeFragment(), "FRAGMENT_ASSISTANTS", addToBackStack = true)
            }
            R.id.buttonProfile -> {
                // The profile entry opens InConstructionFragment with an empty callback.
                replaceFragmentSafely(InConstructionFragment{}, "FRAGMENT_PROFILE", addToBackStack = true)
            }
            else -> toHome()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // If the drawer is open, the home button closes it; if it is closed, the button
                // opens it.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START)
                } else {
                    drawerLayout.openDrawer(GravityCompat.START)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun toHome() {
        // Pops every entry at once, leaving only the menu fragment. Popping them one by one
        // brought each screen in between back, and its request then answered a view already gone.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    private fun onItemClick(data : HomeMenu){
        // The drawer closes before navigating; an item with a null id only closes the drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.close()
        data.id?.let { navigateFragment(it) }
    }

    // Back first closes an open drawer and stops there; only when the drawer is shut does it reach
    // the default handling, which pops the back stack or finishes.
    override fun onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawers()
            return
        }
        super.onBackPressed()
    }

    // For screens that handle back themselves. It returns true only when an open drawer was
    // closed, so the caller can treat the press as used.
    fun fragmentBackPressed() : Boolean {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawers()
            return true
        }
        return false
    }

    fun showLoading()
    {
        // Builds a new dialog on each call and replaces the reference, so hideLoading and
        // isLoading act only on the dialog from the latest call.
        loading = SpotsDialog.Builder()
                    .setContext(this)
                    .build()
        loading.show()
    }

    fun hideLoading()
    {
        loading.dismiss()
    }

    fun isLoading(): Boolean
    {
        // Any exception thrown while checking the dialog is reported as not loading.
        return try {
            loading.isShowing
        } catch (e: Exception) {
            false
        }
    }



}
