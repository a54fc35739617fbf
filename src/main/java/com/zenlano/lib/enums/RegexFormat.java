package com.zenlano.lib.enums;

/**
 * The Enum RegexFormat.
 */
public enum RegexFormat {
    
    /** The name. */
    NAME("^[\\p{L} ,.'-]+$"),
    
    /** The email. */
    EMAIL_WS("^.+\\@\\S+\\.\\S+$"),
    
    /** The email. */
    EMAIL("^.+\\@\\S+\\.\\S+$"),
    
    /** The password. */
    PASSWORD(".*"),
    
    /** The password. */
    PASSWORDLOGIN(".{1,}"),
    
    /** The pseudo. */
    PSEUDO(".{1,100}");
    
    /** The regex. */
    private final String regex;
    
    /**
     * Constructeur
     * 
     * @param regex
     */
    private RegexFormat(String regex) {
        this.regex = regex;
    }
    
    /**
     * Check is text is valid
     * 
     * @param text
     *            : the text to check
     * @return validity of text
     */
    public boolean isValid(String text) {
        return text != null && text.matches(regex);
    }
}
