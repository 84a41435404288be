/*
 * Orders contacts by the first character of their phonetic string, ranking a leading '#' as '{',
 * just after 'z' in ASCII, so those contacts follow the letter groups.
 */
package com.dorrobex.uilistcard;

import java.util.Comparator;

public class ContactComparator implements Comparator<Contact> {

    public int compare(Contact o1, Contact o2) {
        if (o1.getPhonetic().startsWith("#") && !o2.getPhonetic().startsWith("#")) {
            return '{' - o2.getPhonetic().charAt(0);
        } else if (!o1.getPhonetic().startsWith("#") && o2.getPhonetic().startsWith("#")) {
            return o1.getPhonetic().charAt(0) - '{';
        }
        return o1.getPhonetic().charAt(0) - o2.getPhonetic().charAt(0);

    }

}
