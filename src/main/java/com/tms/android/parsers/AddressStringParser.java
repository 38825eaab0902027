/*
 * Splits a free-text location into city, state and ZIP parts keyed by AddressComponent, using
 * isNumeric to spot postal codes and a length of two characters to spot a state. parseAddress
 * picks a branch by token count: a single token is classified alone, two or three tokens that
 * include a postal code are classified one by one, and everything else is read from the right as
 * an optional ZIP, an optional state and a city made of the tokens left over.
 */
package com.tms.android.parsers;

import com.tms.android.lib.Util;

import java.util.HashMap;
import java.util.Map;

public class AddressStringParser {
    public enum AddressComponent { CITY, STATE, ZIP };

    public static Map<AddressComponent, String> parseAddress(String location) {
        if(Util.isEmptyString(location))
            return null;

        Map<AddressComponent, String> map = new HashMap<AddressComponent, String>();
        // Commas become spaces and one pass of double spaces is reduced, so "Springfield, IL
        // 62704" splits into Springfield, IL and 62704.
        String normalized = location.replace(",", " ");
        normalized = normalized.replace("  ", " ");
        String[] components = normalized.split(" ");

        if(components.length == 1 && components[0] != null) {
            AddressComponent addrComponent = isCityStateOrZip(components[0]);
            map.put(addrComponent, components[0]);
            return map;
        }

        else if(components.length == 2 && isNumeric(location)) {
            // Two tokens that match isNumeric only when taken together, such as a postal code
            // written A1B 2C3, are kept whole as the ZIP.
            map.put(AddressComponent.ZIP, location);
            return map;
        }

        else if(components.length > 1 && components.length <= 3) {
            boolean isZip = false;

            for(String component : components) {
                if(isNumeric(component))
                    isZip = true;
            }

            if(isZip) {
                for(String component : components) {
                    AddressComponent addrComponent = isCityStateOrZip(component);
                    // City tokens are joined with a space, while a later STATE or ZIP token
                    // replaces an earlier one.
                    if(addrComponent == AddressComponent.CITY && map.containsKey(AddressComponent.CITY))
                        map.put(addrComponent, map.get(AddressComponent.CITY) + " " + component);
                    else
                        map.put(addrComponent, component);
                }
                return map;
            }
        }

        // Reached for four or more tokens, or for two or three with no postal code; "New York City
        // NY" gives STATE NY and CITY "New York City".
        int index = components.length - 1;

        if(isNumeric(components[index])) {
            map.put(AddressComponent.ZIP, components[index]);
            index--;
        }

        if(components[index].length() == 2) {
            map.put(AddressComponent.STATE, components[index]);
            index--;
        }

        StringBuilder builder = new StringBuilder();
        for(int i=0; i<=index; i++) {
            builder.append(components[i]);
            builder.append(" ");
        }

        map.put(AddressComponent.CITY, builder.toString().trim());
        return map;
    }

    /**
     * Matches a five-digit ZIP with an optional -1234 style extension, or a letter-digit-letter
     * digit-letter-digit code with optional spaces; the whole string must match.
     */
    public static boolean isNumeric(String str) {
        return str.matches("(^\\d{5}(-\\d{4})?$)|(^[ABCEGHJKLMNPRSTVXY]{1}\\d{1}[A-Z]{1} *\\d{1}[A-Z]{1}\\d{1}$)");
    }

    public static AddressComponent isCityStateOrZip(String str) {
        if(str != null) {
            if(isNumeric(str))
                return AddressComponent.ZIP;
            else if(str.length() == 2)
                return AddressComponent.STATE;
            else
                return AddressComponent.CITY;
        }

        return null;
    }
}
