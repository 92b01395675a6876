/*
 * Reads the installed app's versionName from the package manager and substitutes it, or the
 * current calendar year, for every occurrence of the matching placeholder in HTML text.
 */
package de.velmefen.android.ernaehrungspyramide.utils

import android.content.Context
import android.content.pm.PackageManager

import java.util.Calendar

class VersionHelper(private var context: Context) : IVersionHelper {

    override fun getAppVersion(): String {
        return context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES).versionName.toString()
    }

    override fun replaceVersionNumberInHtml(html: String): String {
        // The version is looked up again on each call, and matching is case-sensitive.
        return html.replace("{{VERSION_NUMBER}}", getAppVersion(), false)
    }

    override fun replaceYearInHtml(html: String): String {
        return html.replace("{{YEAR}}", Calendar.getInstance().get(Calendar.YEAR).toString())
    }
}
