// Stand-in for the LightBlue Bean SDK (no registry serves it): the error a Bean connection reports. The app
// names the type only; the plain link raises none.
package com.punchthrough.bean.sdk.message;

/**
 * No constants here, unlike the SDK.
 */
public enum BeanError {
}
