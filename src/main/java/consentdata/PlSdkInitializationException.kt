/*
 * Exception that carries only a message string and no cause.
 */
package consentdata

class PlSdkInitializationException(message: String) : Exception(message)
