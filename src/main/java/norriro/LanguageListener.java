/*
 * Callback that LanguageManager.setLocale invokes on each registered listener after it reloads the
 * bundle.
 */
package norriro;

public interface LanguageListener {
    void languageChanged();
}
