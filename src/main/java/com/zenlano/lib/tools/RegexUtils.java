/*
 * Reads a password rule from a quoted description: splitting {"regex":"R","message":"M"} on double
 * quotes puts R at index 3 and M at index 7. Built-in defaults are used when these are absent.
 */
package com.zenlano.lib.tools;

public class RegexUtils {

    public static boolean isValid(String regexDescription, String password){

        String description[] = regexDescription.split("\"");
        String regExp = description.length >= 4 ? description[3] : "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).{8,}$";

        return password.matches(regExp);
    }

    public static String getErrorMessage(String regexDescription){
        String description[] = regexDescription.split("\"");
        return description.length >= 8 ? description[7] : "Le mot de passe doit contenir au moins 8 caractères dont une majuscule, 1 minuscule et 1 chiffre. ";
    }
}
