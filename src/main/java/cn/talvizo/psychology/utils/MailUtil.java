package cn.talvizo.psychology.utils;

import java.util.regex.Pattern;

/**
 * Checks e-mail addresses.
 */
public class MailUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * True for an address of the form name@host.domain; null is not one.
     */
    public static boolean isEmail(String mail) {
        return mail != null && EMAIL.matcher(mail).matches();
    }
}
