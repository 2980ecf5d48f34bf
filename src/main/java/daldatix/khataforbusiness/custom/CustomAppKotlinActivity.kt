package daldatix.khataforbusiness.custom

/**
 * Base of the Kotlin screens; the logic is in CustomAppActivity.
 */
open class CustomAppKotlinActivity : CustomAppActivity()
