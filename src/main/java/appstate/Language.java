/*
 * Both fields are final and set only by the constructor, so an entry never changes once built.
 */
package appstate;

/**
 * A language the app offers: its name as shown and its locale code.
 */
public class Language {
    private final String name;
    private final String code;

    public Language(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }
}
