/*
 * Empty deprecated class with no members or behaviour.
 */
package net.fenvaro.android.xmlparser.splash;

@Deprecated
public class SplashDeprecatedActivity {
}
