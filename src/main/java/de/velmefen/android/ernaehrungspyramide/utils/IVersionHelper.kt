/*
 * Declares the app version lookup and the substitution of version and year placeholders in HTML.
 */
package de.velmefen.android.ernaehrungspyramide.utils

interface IVersionHelper {
    fun getAppVersion(): String
    fun replaceVersionNumberInHtml(html: String): String
    fun replaceYearInHtml(html: String): String
}
