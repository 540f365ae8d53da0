/*
 * UpdateDialog.show as the start-up and settings checks call it, with the second argument named
 * userInitiated (the Java method's own parameter is isMandatory and takes no named argument).
 */
package app.alvedex.ui

import app.channels.OtaReleaseInfo
import app.guide.UpdateDialog

internal fun UpdateDialog.show(rel: OtaReleaseInfo, userInitiated: Boolean) = show(rel, userInitiated)
