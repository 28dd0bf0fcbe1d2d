/*
 * Immutable pair of a display language name and its short name, set once by the constructor and
 * read through getters.
 */
package bark.cleaner.model.pojo;

public class LanguageInfo {
    private String languageName;
    private String shortName;

    public LanguageInfo(String name, String shortName) {
        this.languageName = name;
        this.shortName = shortName;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getShortName() {
        return shortName;
    }
}
