package com.obrito.plugin

import android.view.View

/**
 * Factory for creating tutorial pages and managing tutorial state.
 * 
 * This factory provides pre-configured tutorial flows for:
 * - Push notification setup (alerts tutorial)
 * - Digital card introduction
 * 
 * Each tutorial page consists of an illustration view and descriptive text
 * taken from the style service.
 * 
 * State Persistence:
 * - Keeps "shown before" flags in the plugin preferences
 * 
 * @see TutorialView For the tutorial UI
 */
object TutorialPagesFactory {
    
    // ═══════════════════════════════════════════════════════════════════
    // STATE PERSISTENCE
    // ═══════════════════════════════════════════════════════════════════
    
    /**
     * Checks if the alerts tutorial has been shown.
     * 
     * @return true if alerts tutorial was shown, false otherwise
     */
    @JvmStatic
    fun isAlertsTutorialShown(): Boolean {
        return PluginPrefs.getPrefs().getBoolean("alertsTutorialShown", false)
    }
    
    /**
     * Checks if the digital card tutorial has been shown.
     * 
     * @return true if digital card tutorial was shown, false otherwise
     */
    @JvmStatic
    fun isDigitalCardTutorialShown(): Boolean {
        return PluginPrefs.getPrefs().getBoolean("digitalCardTutorialShown", false)
    }
    
    /**
     * Marks the alerts tutorial as shown.
     */
    @JvmStatic
    fun markAlertsTutorialShown() {
        // apply() writes asynchronously; reading the flag straight after returns true from the
        // in-memory preferences.
        PluginPrefs.getEditor()
            .putBoolean("alertsTutorialShown", true)
            .apply()
    }
    
    /**
     * Marks the digital card tutorial as shown.
     */
    @JvmStatic
    fun markDigitalCardTutorialShown() {
        PluginPrefs.getEditor()
            .putBoolean("digitalCardTutorialShown", true)
            .apply()
    }
    
    // ═══════════════════════════════════════════════════════════════════
    // TUTORIAL PAGES
    // ═══════════════════════════════════════════════════════════════════
    
    /**
     * Creates pages for the push notification (alerts) tutorial.
     * 
     * Content is retrieved from SypiSdk.styleService.
     * 
     * @param sypi SDK instance for accessing style resources
     * @return List of 3 TitledView items for the tutorial pager
     */
    @JvmStatic
    fun pushNotificationPages(sypi: SypiSdk): List<TitledView> {
        val ctx = sypi.appContext
        return listOf(
            object : TitledView {
                // Titles are resolved once when the list is built, so style changes made later are
                // not picked up.
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "pushNotification", "page1Message").value
                override fun getTitle(): String = pageTitle
                // The getter builds a new view on every access, so each instantiateItem gets a
                // fresh view that has no parent yet.
                override fun getView(): View =
                    AlertsTutorialView(ctx)
            },
            object : TitledView {
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "pushNotification", "page2Message").value
                override fun getTitle(): String = pageTitle
                override fun getView(): View =
                    AlertsTutorialView2(ctx)
            },
            object : TitledView {
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "pushNotification", "page3Message").value
                override fun getTitle(): String = pageTitle
                override fun getView(): View =
                    TutorialPushPageThree(ctx)
            }
        )
    }
    
    /**
     * Creates pages for the digital card introduction tutorial.
     * 
     * Content is retrieved from SypiSdk.styleService.
     * 
     * @param sypi SDK instance for accessing style resources
     * @return List of 3 TitledView items for the tutorial pager
     */
    @JvmStatic
    fun digitalCardPages(sypi: SypiSdk): List<TitledView> {
        val ctx = sypi.appContext
        return listOf(
            object : TitledView {
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "digitalCard", "page1Message").value
                override fun getTitle(): String = pageTitle
                override fun getView(): View =
                    AnimatedCardTutorialView(ctx)
            },
            object : TitledView {
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "digitalCard", "page2Message").value
                override fun getTitle(): String = pageTitle
                override fun getView(): View =
                    TutorialAnimationView(ctx)
            },
            object : TitledView {
                private val pageTitle: String = sypi.configManager.getContent("tutorials", "digitalCard", "page3Message").value
                override fun getTitle(): String = pageTitle
                override fun getView(): View =
                    TutorialAnimationView2(ctx)
            }
        )
    }
}
