package jbcl.util;

/**
 * A declaration of a command line option: its name (e.g. "-i"), a placeholder for its value
 * shown in the help, the default value, a description and an optional alias (e.g. "-h").
 */
public class CommandLineOption {

    public final String name;
    public final String valuePlaceholder;
    public final String defaultValue;
    public final String description;
    public final String alias;

    public CommandLineOption(String name, String valuePlaceholder, String defaultValue,
            String description) {
        this(name, valuePlaceholder, defaultValue, description, null);
    }

    public CommandLineOption(String name, String valuePlaceholder, String defaultValue,
            String description, String alias) {
        this.name = name;
        this.valuePlaceholder = valuePlaceholder;
        this.defaultValue = defaultValue;
        this.description = description;
        this.alias = alias;
    }
}
