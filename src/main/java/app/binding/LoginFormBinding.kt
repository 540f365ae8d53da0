/*
 * LoginCoroutine's name for the VIP login dialog's views.
 */
package app.binding

typealias LoginFormBinding = VipLoginBinding
