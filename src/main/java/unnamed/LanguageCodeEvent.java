package unnamed;

/**
 * The event LanguageCodeEncoder writes: the language code, proto tag 1.
 */
final class LanguageCodeEvent {
    final String languageCode;

    LanguageCodeEvent(String languageCode) {
        this.languageCode = languageCode;
    }
}
