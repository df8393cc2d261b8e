// Stand-in for the LightBlue Bean SDK (no registry serves it): a Bean scratch data bank. The app names the
// type only; the plain link reports no scratch values.
package com.punchthrough.bean.sdk.message;

/**
 * No constants here, unlike the SDK.
 */
public enum ScratchBank {
}
