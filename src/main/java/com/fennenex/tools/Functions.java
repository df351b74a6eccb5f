/*
 * Static helpers shared across the app: time and number formatting, connectivity and device
 * checks, CDN image URLs, lookup tables for player positions and team colors, sort orders for
 * players, equipment and teams, and a reversible character-shift encoding wrapped in Base64. The
 * class keeps no mutable state of its own. It reads global values from Config (display metrics,
 * id_franquicia, CDN base URL, device type, default language) and Compatibility (debuggable flag,
 * device data) at each call. Several methods share the position codes 1 to 7: isOffensivePos,
 * isPlayerPos, getIdImgPosPlayer and getPosCampoIconId use the same numbering, so a change to one
 * table should be checked against the others.
 */
package com.fennenex.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.fennenex.commons.Dialogs;
import com.fennenex.compat.Compatibility;
import com.fennenex.core.MainActivity;
import com.fennenex.data.Config;
import com.fennenex.data.Constant;
import com.fennenex.data.Equipamiento;
import com.fennenex.data.Equipo;
import com.fennenex.data.Jugador;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloader;
import com.fennenex.imagedownloader.ImageOptions;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.nflpamanager14.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Only static members and nested comparator classes live here, so callers use it without creating
 * an instance.
 */
public final class Functions {
    /**
     * Default log tag used by the one-argument myLog.
     */
    private static final String TAG = "#FTB_DEBUG#";
    /**
     * Anchored pattern with three parts. A local part of letters, digits, underscore, hyphen or
     * plus, optionally split into dot-separated groups. Then "@" and a domain label. Then optional
     * dot-separated alphanumeric labels, and a final dot followed by at least two letters.
     */
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static boolean validateExpression(final String hex) {
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(hex);
        return matcher.matches();
    }

    public static boolean isValidEmail(String email) {
        return validateExpression(email);
    }

    public static void myLog(String text) {
        myLog(TAG, text);
    }

    /**
     * Logs only when Compatibility.debuggable is true, so in other builds every myLog call,
     * including the chorizo traces below, does nothing.
     */
    public static void myLog(String tag, String text) {
        if (Compatibility.debuggable) {
            Log.d(tag, text);
        }
    }

    /**
     * Checks only the Wi-Fi interface, so a device connected through mobile data alone reports
     * false.
     */
    public static boolean isWifiOn(Context cxt) {
        ConnectivityManager connManager = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Integer.MAX_VALUE removes the cap on how many running services are listed. The name is
     * compared exactly against the service's class name, so serviceName must be the fully
     * qualified class name.
     */
    public static boolean isServiceRunning(Context cxt, String serviceName) {
        ActivityManager manager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits a second count into days, hours, minutes and seconds with integer division and
     * remainders, appending each part after a leading space with its Lang suffix. Example: 90061
     * gives 1 day (86400), remainder 3661; then 1 hour, remainder 61; then 1 minute and 1 second.
     */
    public static String getFormattedTextFromSecs(long secsIn) {
        String strTime = "";
        int iParte = 0;

        iParte = (int) (secsIn / 86400);
        secsIn %= 86400;
        // strTime is still empty at this point, so the second condition is false and days appear
        // only when nonzero.
        if (iParte != 0 || !strTime.equals("")) {
            strTime += " " + iParte + Lang.get("comun", "p_dia");
        }

        iParte = (int) (secsIn / 3600);
        secsIn %= 3600;
        // Hours are written when nonzero or when a day part was already written. So 86405 gives "
        // 1<day> 0<hour> 0<min> 5<sec>", but 5 gives only the minute and second parts.
        if (iParte != 0 || !strTime.equals("")) {
            strTime += " " + iParte + Lang.get("comun", "p_hora");
        }

        iParte = (int) (secsIn / 60);
        secsIn %= 60;
        // Minutes and seconds are always written, so 0 yields " 0<min> 0<sec>", still with the
        // leading space.
        strTime += " " + iParte + Lang.get("comun", "p_min");

        iParte = (int) (secsIn % 60);
        strTime += " " + iParte + Lang.get("comun", "p_seg");

        return strTime;
    }

    /**
     * Builds a fixed-width clock without unit labels: days, hours, minutes and seconds, each
     * padded to two digits and separated by three spaces. 90061 gives "01   01   01   01". A day
     * count of 100 or more simply prints more digits.
     */
    public static String getFormattedTextFromSecsTorneos(long secsIn) {

        String strTime = "";
        int iParte = 0;

        iParte = (int) (secsIn / 86400);
        secsIn %= 86400;
        strTime += ((iParte <= 9) ? "0" : "") + iParte;

        iParte = (int) (secsIn / 3600);
        secsIn %= 3600;
        strTime += "   " + ((iParte <= 9) ? "0" : "") +  iParte;

        iParte = (int) (secsIn / 60);
        secsIn %= 60;
        strTime += "   " + ((iParte <= 9) ? "0" : "") +  iParte;

        iParte = (int) (secsIn % 60);
        strTime += "   " + ((iParte <= 9) ? "0" : "") +  iParte;

        return strTime;
    }

    /**
     * Returns a Runnable instead of applying the delegate at once, because getHitRect only reports
     * real bounds after layout. Running it later, for example through View.post, picks up the
     * laid-out size.
     */
    public static Runnable getTouchDelegateRun(final View parent, final View delegate, final int leftPadding, final int topPadding, final int rightPadding, final int bottomPadding) {

        return new Runnable() {

            @Override
            public void run() {
                Rect r = new Rect();
                // getHitRect gives bounds in the coordinates of the delegate's own parent, so the
                // enlarged area lines up only when parent is that direct parent.
                delegate.getHitRect(r);
                // Each padding is clamped to zero or more, so a negative value never shrinks the
                // touch area.
                r.top -= Math.max(0, topPadding);
                r.bottom += Math.max(0, bottomPadding);
                r.left -= Math.max(0, leftPadding);
                r.right += Math.max(0, rightPadding);
                TouchDelegate touchDelegate = new TouchDelegate(r, delegate);
                // A view holds a single TouchDelegate, so this replaces any delegate previously
                // set on parent. Only one child per parent can be enlarged this way.
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    /**
     * The added 0.5 makes a later int cast round to the nearest pixel. For example, 7dp at density
     * 1.5 gives 10.5 + 0.5 = 11.0, which casts to 11. The float itself is returned unrounded.
     */
    public static float convertDpToPixel(float dp) {
        return (float) ((dp * Config.displayMetrics.density) + 0.5);
    }

    /**
     * Divides by densityDpi/160 with no rounding, so 30 px at 320 dpi gives 15.0 dp.
     */
    public static float convertPixelsToDp(float px) {
        int dpi = Config.displayMetrics.densityDpi;
        return px / (dpi / 160f);
    }

    /**
     * Lets the MainActivity.ireset hook run its shutdown first, when one is set, then terminates
     * the process. System.exit(0) means nothing after a call to exit() ever runs.
     */
    public static void exit() {
        myLog("Salimos del todo");
        if (MainActivity.ireset != null) {
            MainActivity.ireset.salirDelTodo();
        }
        System.runFinalization();
        System.exit(0);
    }

    public static String getPost(Activity act) {
        return getPost(act, null);
    }

    /**
     * Builds a form-style parameter string from device, app and locale data, always ending with
     * store=0. The optional p is appended with exactly one separating ampersand. "x=1" and "&x=1"
     * both give "...&store=0&x=1", and null adds nothing.
     */
    public static String getPost(Activity act, String p) {
        String a = "";
        a += "deviceuid=" + Compatibility.getUniqueUserID(act.getApplicationContext());
        a += "&devicemaker=" + Compatibility.getDeviceManufacturer();
        a += "&appversion=" + Compatibility.getAppVersionName(act.getApplicationContext());
        a += "&devicemodel=" + Compatibility.getDeviceModel();
        a += "&devicescreen=" + Compatibility.getScreenSizeString(act);
        a += "&deviceversion=" + Compatibility.versionName();
        a += "&idioma=" + Locale.getDefault().getLanguage();
        a += "&store=0";

        if (p != null)
            a += (p.startsWith("&") ? "" : "&") + p;

        return a;
    }

    /**
     * Reverses encriptar_chorizo. It Base64-decodes the input, then subtracts from each character
     * the key character aligned to its index. The key must be non-empty, since an empty key makes
     * i % key.length() throw ArithmeticException.
     */
    public static String desencriptarChorizo(String encrypted, String key) {
        String res = "";
        try {
            // ISO-8859-1 maps each byte 0 to 255 to the character of the same value, so decoded
            // bytes become characters one for one.
            CharSequence chorizo = new String(Base64.decode(encrypted.getBytes("ISO-8859-1")), "ISO-8859-1");

            char[] resultado = new char[chorizo.length()];
            for (int i = 0; i < chorizo.length(); i++) {
                char chartmp = substr(chorizo, i, 1).charAt(0);
                // The key index is (i % length) - 1, and substr wraps -1 to the last key
                // character. With a 3-character key, i=0 uses key[2], i=1 uses key[0], i=2 uses
                // key[1], and i=3 uses key[2] again. encriptar_chorizo uses the same alignment,
                // which is what makes the two inverse.
                char keychar = substr(key, (i % key.length()) - 1, 1).charAt(0);

                int a = (int) chartmp;
                int b = (int) keychar;
                // Subtraction undoes the addition done when encrypting; char arithmetic wraps
                // modulo 65536.
                char fchar = (char) (a - b);

                resultado[i] = fchar;
            }
            res = new String(resultado);
        } catch (Base64DecoderException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        myLog("chorizo", "Chorizo encriptado -> " + encrypted);
        myLog("chorizo", "Chorizo desencriptado -> " + res);

        return res;
    }

    /**
     * Substring helper taking a start and a length. An empty input is returned as is. A start at
     * or past the end gives an empty sequence, and so does a length of zero or less.
     */
    private static CharSequence substr(CharSequence str, int start, int length) {
        if (str.length() > 0) {
            if (str.length() <= start)
                str = "";
            else {
                // A negative start counts back from the end, so -1 selects the last character. The
                // two callers rely on this for key index 0.
                if (start < 0)
                    start += str.length();

                if (length == 0)
                    str = "";
                else if (length < 0)
                    str = "";
                else
                    str = str.subSequence(start, start + length);
            }
        }
        return str;
    }

    /**
     * Adds to each character of txt the key character chosen with the same wrapped index as
     * desencriptarChorizo. It then writes the result as ISO-8859-1 bytes and Base64-encodes them.
     * As on the decode side, the key must be non-empty.
     */
    public static String encriptar_chorizo(String txt, String secretKey) {
        char[] resultado = new char[txt.length()];
        for (int i = 0; i < txt.length(); i++) {
            char chartmp = substr(txt, i, 1).charAt(0);
            char keychar = substr(secretKey, (i % secretKey.length()) - 1, 1).charAt(0);

            int a = (int) chartmp;
            int b = (int) keychar;
            char fchar = (char) (a + b);

            resultado[i] = fchar;
        }
        String res = new String(resultado);

        String chorizo = "";
        try {
            // If ISO-8859-1 is unavailable, the stack trace is printed and an empty string is
            // returned.
            chorizo = new String(Base64.encode(res.getBytes("ISO-8859-1")));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        myLog("chorizo", "Desencriptado: " + txt);
        myLog("chorizo", "Encriptado: " + chorizo);

        return chorizo;
    }


    /**
     * Uses the configured default language when it is set and non-empty; otherwise falls back to
     * the device locale's language code.
     */
    public static String getDefaultLanguage() {
        if (Config.config_idioma_por_defecto == null ||
                Config.config_idioma_por_defecto != null && Config.config_idioma_por_defecto.length() == 0)
            return Locale.getDefault().getLanguage();
        return Config.config_idioma_por_defecto;
    }

    /**
     * Widens the int to double and autoboxes it, so both overloads share one format.
     */
    public static String formatearNumero(int num) {
        return formatearNumero(num * 1.0);
    }

    /**
     * Groups thousands and keeps up to three fraction digits, using the default locale's symbols
     * and DecimalFormat's half-even rounding. In an English locale, 1234567 gives "1,234,567" and
     * 1234.5678 gives "1,234.568". A null Double makes format throw.
     */
    public static String formatearNumero(Double num) {
        DecimalFormat myFormatter = new DecimalFormat("###,###.###");
        return myFormatter.format(num);
    }

    private static int getLevelImage(boolean cartaPeq, int level) {
        return 0;
    }

    /**
     * Returns the Lang label for a position code from 1 to 7; any other code gives an empty
     * string.
     */
    public static String getPosString(int pos) {
        String a = "";

        switch (pos) {
            case 1:
                a = Lang.get("comun", "catcher");
                break;

            case 2:
                a = Lang.get("comun", "pitcher");
                break;
            case 3:
                a = Lang.get("comun", "outfielder");
                break;

            case 4:
                a = Lang.get("comun", "infielder");
                break;

            case 5:
                a = Lang.get("comun", "outfielder");
                break;

            case 6:
                a = Lang.get("comun", "outfielder");
                break;

            case 7:
                a = Lang.get("comun", "outfielder");
                break;
        }

        return a;
    }

    /**
     * Linear search comparing ids with ==. Returns the index of the first match, or -1 when no
     * player has that id.
     */
    public static int getPosInList(Jugador j, List<Jugador> l) {
        int pos = -1;
        for (int i = 0; i < l.size(); i++) {
            if (j.getId() == l.get(i).getId())
                return i;
        }
        return pos;
    }

    /**
     * Codes 1, 2, 3 and 7 count as offensive and every other code as defensive. This matches the
     * type numbers used by isPlayerPos: 1 QB, 2 line, 3 receivers and backs, 7 kicker, against 4,
     * 5 and 6 on defense.
     */
    public static boolean isOffensivePos(int pos) {
        switch (pos) {
            case 1:
                return true;
            case 2:
                return true;
            case 3:
                return true;
            case 4:
                return false;
            case 5:
                return false;
            case 6:
                return false;
            case 7:
                return true;
        }
        return false;
    }

    /**
     * Every offensive formation slot, the kicker included, returns true. A null argument throws
     * NullPointerException at the switch.
     */
    public static boolean isOffensivePos(Constant.PlayerFieldPos p) {
        switch (p) {
            case QB:
                return true;
            case WR_L:
                return true;
            case WR_R:
                return true;
            case TE:
                return true;
            case FB:
                return true;
            case RB:
                return true;
            case OT_L:
                return true;
            case OT_R:
                return true;
            case G_L:
                return true;
            case G_R:
                return true;
            case C:
                return true;
            case KICKER:
                return true;
            case DE_L:
                return false;
            case DT_L:
                return false;
            case DT_R:
                return false;
            case DE_R:
                return false;
            case LB_L:
                return false;
            case LB_R:
                return false;
            case CB_L:
                return false;
            case CB_R:
                return false;
            case S_L:
                return false;
            case S_R:
                return false;
            case LB_C:
                return false;
        }
        return false;
    }

    /**
     * Checks whether a player type code fits a formation slot. QB needs 1, offensive line slots
     * need 2, receivers and backs need 3, the kicker needs 7, defensive line needs 4, linebackers
     * need 5, and corners and safeties need 6.
     */
    public static boolean isPlayerPos(int type, Constant.PlayerFieldPos p) {
        switch (p) {
            case QB:
                return type == 1;
            case WR_L:
                return type == 3;
            case WR_R:
                return type == 3;
            case TE:
                return type == 3;
            case FB:
                return type == 3;
            case RB:
                return type == 3;
            case OT_L:
                return type == 2;
            case OT_R:
                return type == 2;
            case G_L:
                return type == 2;
            case G_R:
                return type == 2;
            case C:
                return type == 2;
            case KICKER:
                return type == 7;
            case DE_L:
                return type == 4;
            case DT_L:
                return type == 4;
            case DT_R:
                return type == 4;
            case DE_R:
                return type == 4;
            case LB_L:
                return type == 5;
            case LB_R:
                return type == 5;
            case LB_C:
                return type == 5;
            case CB_L:
                return type == 6;
            case CB_R:
                return type == 6;
            case S_L:
                return type == 6;
            case S_R:
                return type == 6;
        }
        return false;
    }

    /**
     * Sorts by total fantasy points in descending order; equal totals compare as 0.
     */
    public static class ComparadorFantasyPoints implements Comparator<Jugador> {
        @Override
        public int compare(Jugador j1, Jugador j2) {
            return j1.getTotal_fantasy() < j2.getTotal_fantasy() ? 1 : j1.getTotal_fantasy() > j2.getTotal_fantasy() ? -1 : 0;
        }
    }

    /**
     * Sorts by getPosicion in ascending order.
     */
    public static class CompararPorPosiciones implements Comparator<Jugador> {
        @Override
        public int compare(Jugador j1, Jugador j2) {
            return j1.getPosicion() < j2.getPosicion() ? -1 : j1.getPosicion() > j2.getPosicion() ? 1 : 0;
        }
    }

    /**
     * Builds one Jugador from each value of the object, in the order the keys iterator returns
     * them. A null js yields an empty list.
     */
    public static List<Jugador> getListFromJSON(JSONObject js) {
        List<Jugador> list = new ArrayList<>();
        if (js != null) {
            for (Iterator<?> it = js.keys(); it.hasNext(); ) {
                String k = (String) it.next();
                list.add(new Jugador(js.optJSONObject(k)));
            }
        }
        return list;
    }

    /**
     * Puts the larger getInicioEntrenamiento value first, which is descending order.
     */
    public static class CompararPorTiendoEntrenandoCreciente implements Comparator<Jugador> {
        @Override
        public int compare(Jugador j1, Jugador j2) {
            return j1.getInicioEntrenamiento() < j2.getInicioEntrenamiento() ? 1 : j1.getInicioEntrenamiento() > j2.getInicioEntrenamiento() ? -1 : 0;
        }
    }

    /**
     * Heavier players come first.
     */
    public static class ComparadorPeso implements Comparator<Jugador> {
        @Override
        public int compare(Jugador j1, Jugador j2) {
            return j1.getPeso() < j2.getPeso() ? 1 : j1.getPeso() > j2.getPeso() ? -1 : 0;
        }
    }

    /**
     * A field position of 0 is replaced by 1000, so players without a position sort after every
     * player whose position is below 1000.
     */
    public static class ComparadorIdPosCampo implements Comparator<Jugador> {
        @Override
        public int compare(Jugador j1, Jugador j2) {
            int num1 = j1.getId_pos_campo() == 0 ? 1000 : j1.getId_pos_campo();
            int num2 = j2.getId_pos_campo() == 0 ? 1000 : j2.getId_pos_campo();
            return num1 < num2 ? -1 : num1 > num2 ? 1 : 0;
        }
    }

    /**
     * Limited items come before unlimited ones, and two unlimited items compare equal. Among
     * limited items, blocked ones come after unblocked ones, and blocked items are ordered by
     * minimum level. Unblocked items are ordered by position, with 0 treated as 1000 so it sorts
     * last, and then by cost.
     */
    public static class ComparadorEquipamientos implements Comparator<Equipamiento> {
        @Override
        public int compare(Equipamiento e1, Equipamiento e2) {
            int pos1 = e1.getPosicion() == 0 ? 1000 : e1.getPosicion();
            int pos2 = e2.getPosicion() == 0 ? 1000 : e2.getPosicion();

            if (e1.isLimitado() && e2.isLimitado()) {
                if (e1.isBloqueado() || e2.isBloqueado()) {
                    if (e1.isBloqueado() && e2.isBloqueado())
                        return e1.getMin_nivel() < e2.getMin_nivel() ? -1
                                : e1.getMin_nivel() > e2.getMin_nivel() ? 1 : 0;
                    else {
                        if (e1.isBloqueado())
                            return 1;
                        else
                            return -1;
                    }
                } else {
                    // An item without a name is pushed after the other one, unless its position is
                    // already lower. If both names are null and positions match, the first check
                    // returns 1.
                    if (pos1 > pos2 || e1.getNombre() == null)
                        return 1;
                    else if (pos1 < pos2 || e2.getNombre() == null)
                        return -1;
                    else {
                        // A type-1 item's cost is multiplied by 50000 before comparing. For two
                        // items at the same position, a type-1 item costing 3 counts as 150000 and
                        // so sorts after a type-2 item costing 100000.
                        int coste1 = e1.getTipo() == 1 ? e1.getCoste() * 50000 : e1.getCoste();
                        int coste2 = e2.getTipo() == 1 ? e2.getCoste() * 50000 : e2.getCoste();

                        return coste1 < coste2 ? -1 : coste1 > coste2 ? 1 : 0;
                    }
                }
            } else {
                // Only one of the two items is limited here, or neither is.
                if (e1.isLimitado())
                    return -1;
                else if (e2.isLimitado())
                    return 1;
                else
                    return 0;
            }
        }
    }

    /**
     * Orders by id in ascending order using subtraction.
     */
    public static class ComparadorEquipos implements Comparator<Equipo> {
        @Override
        public int compare(Equipo e1, Equipo e2) {
            return e1.getId() - e2.getId();
        }
    }


    /**
     * Toggles the soft keyboard rather than forcing it open, so calling it while the keyboard is
     * visible hides it. The view argument is not used.
     */
    public static void showKeyboard(Context cxt, View v) {
        InputMethodManager imgr = (InputMethodManager) cxt.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Hides the soft keyboard through the window token of the focused view. When no view has
     * focus, nothing happens.
     */
    @SuppressWarnings("deprecation")
    public static void hideKeyboard(Activity a) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Every link in the chain is checked, because hideSoftInputFromWindow needs a valid window
        // token.
        if (a.getWindow() != null &&
                a.getWindow().getCurrentFocus() != null &&
                a.getWindow().getCurrentFocus().getWindowToken() != null) {
            IBinder binder = a.getWindow().getCurrentFocus().getWindowToken();
            int flag = 0;
            // HIDE_NOT_ALWAYS is used on Honeycomb and later; earlier versions pass 0.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                flag = InputMethodManager.HIDE_NOT_ALWAYS;
            }
            imm.hideSoftInputFromWindow(binder, flag);
        }
    }

    /**
     * The field background image URL is built from the CDN base, the device type and the position
     * number, then loaded through the downloader cache.
     */
    public static void setImgField(ImageView iv, int pos) {
        ImageDownloader.setImageCache(Config.config_cdn_base_url + Config.device_type + ".tournaments_background_yrd_" + pos + ".jpg", iv);
    }

    /**
     * Shortcut for the large variant.
     */
    public static int getImgResIdFromDivision(int division) {
        return getImgResIdFromDivision(division, true);
    }

    public static int getImgResIdFromDivision(int division, boolean grande) {
        return 0;

    }

    /**
     * Maps position codes 1 to 7 to their small icons. 0 gives the "all" icon, 101 and 102 give
     * the offense and defense icons, and any other value returns 0, meaning no resource.
     */
    public static int getIdImgPosPlayer(int pos) {
        int res = 0;
        switch (pos) {
            case 0:
                res = R.drawable.ff_iconmini_all;
                break;
            case 1:
                res = R.drawable.ff_iconmini_qb;
                break;
            case 2:
                res = R.drawable.ff_iconmini_ol;
                break;
            case 3:
                res = R.drawable.ff_iconmini_br;
                break;
            case 4:
                res = R.drawable.ff_iconmini_dl;
                break;
            case 5:
                res = R.drawable.ff_iconmini_lb;
                break;
            case 6:
                res = R.drawable.ff_iconmini_db;
                break;
            case 7:
                res = R.drawable.ff_iconmini_pk;
                break;
            case 101:
                res = R.drawable.ff_iconmini_off;
                break;
            case 102:
                res = R.drawable.ff_iconmini_def;
                break;
            default:
                break;
        }
        return res;
    }

    /**
     * Replaces numbered placeholders in order: params[0] replaces "&PARAM1&", params[1] replaces
     * "&PARAM2&", and so on. For example, "Hi &PARAM1&, you have &PARAM2&" with "X" and "3"
     * becomes "Hi X, you have 3". A null or empty txt, or no params, returns txt unchanged.
     */
    public static String replaceText(String txt, String... params) {
        String out;

        if (txt == null || txt.length() == 0 || params.length == 0)
            out = txt;
        else {
            out = txt;
            for (int i = 0; i < params.length; i++) {
                // The closing ampersand keeps "&PARAM1&" from matching inside "&PARAM10&".
                String parametro = "&PARAM#&".replace("#", "" + (i + 1));
                // quoteReplacement keeps "$" and backslashes in a parameter literal instead of
                // reading them as group references.
                out = out.replaceAll(parametro, Matcher.quoteReplacement(params[i]));
            }
        }

        return out;
    }

    public static int getShirt(int id_teamcolors) {
        return R.drawable.ff_shirt_default;
    }

    /**
     * Image URLs are made of the CDN base, the img_cab string resource, a dotted file name and the
     * team id; each setter below follows this pattern with its own image options.
     */
    public static void setHeaderShieldTeam(int idTeam, ImageView imageView, Context context) {
        String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) + ".header_full_team_" + idTeam + ".png";
        ImageDownloader.setImageCache(url, imageView, ImageOptions.getInstance().getImageShieldOptions());
    }

    public static void setShieldTeam(int idTeam, ImageView imageView, Context context) {
        String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) + ".shield_" + idTeam + ".png";
        ImageDownloader.setImageCache(url, imageView, ImageOptions.getInstance().getImageShieldOptions());
    }

    public static void setHelmetLocal(int idTeam, ImageView imageView, Context context) {
        String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) + ".score_helmet_home_" + idTeam + ".png";
        ImageDownloader.setImageCache(url, imageView, ImageOptions.getInstance().getImagHelmetLocalOption());
    }

    public static void setHelmetAway(int idTeam, ImageView imageView, Context context) {
        String url = Config.config_cdn_base_url + context.getResources().getString(R.string.img_cab) + ".score_helmet_away_" + idTeam + ".png";
        ImageDownloader.setImageCache(url, imageView, ImageOptions.getInstance().getImageHelmetAwayOption());
    }

    /**
     * Ids -1, -2 and -3 choose the versus badges; every other id falls back to the default shield.
     */
    public static int getShield(int id) {
        int escudo = R.drawable.shield_default;
        switch (id) {
            case -1:
                escudo = R.drawable.ff_versus_all_leagues;
                break;
            case -2:
                escudo = R.drawable.ff_versus_blue_league;
                break;
            case -3:
                escudo = R.drawable.ff_versus_red_league;
                break;
        }
        return escudo;
    }

    /**
     * Ids 1 to 15 get one color, 16 to 30 another, and anything else, including 31 and 32, gets
     * light gray.
     */
    public static int getColorConferencia(int id_franquicia) {
        if (id_franquicia > 0 && id_franquicia < 16)
            return Color.parseColor("#2a8cbc");
        else if (id_franquicia > 15 && id_franquicia < 31)
            return Color.parseColor("#ee214a");
        else return Color.parseColor("#eaeaea");
    }

    /**
     * Uses the current franchise from Config.
     */
    public static int getColorPrincipalTeam() {
        return getColorPrincipalTeam(Config.id_franquicia);
    }

    /**
     * Ids 1 to 32 each have a color, and any other id gets #cccccc. Ids that share a color here
     * also share a group number in getColorIdTeam, so both tables must change together.
     */
    public static int getColorPrincipalTeam(int id) {
        int color = 0;

        switch (id) {
            case 1:
                color = Color.parseColor("#009966");
                break;
            case 2:
                color = Color.parseColor("#3366cc");
                break;
            case 3:
                color = Color.parseColor("#33cccc");
                break;
            case 4:
                color = Color.parseColor("#3366cc");
                break;
            case 5:
                color = Color.parseColor("#ffcc33");
                break;
            case 6:
                color = Color.parseColor("#ff6633");
                break;
            case 7:
                color = Color.parseColor("#9933cc");
                break;
            case 8:
                color = Color.parseColor("#ff6633");
                break;
            case 9:
                color = Color.parseColor("#cc0033");
                break;
            case 10:
                color = Color.parseColor("#3366cc");
                break;
            case 11:
                color = Color.parseColor("#3366cc");
                break;
            case 12:
                color = Color.parseColor("#33cccc");
                break;
            case 13:
                color = Color.parseColor("#cc3333");
                break;
            case 14:
                color = Color.parseColor("#ffcc33");
                break;
            case 15:
                color = Color.parseColor("#ff6633");
                break;
            case 16:
                color = Color.parseColor("#3366cc");
                break;
            case 17:
                color = Color.parseColor("#009966");
                break;
            case 18:
                color = Color.parseColor("#cc0033");
                break;
            case 19:
                color = Color.parseColor("#3366cc");
                break;
            case 20:
                color = Color.parseColor("#3366cc");
                break;
            case 21:
                color = Color.parseColor("#ff6633");
                break;
            case 22:
                color = Color.parseColor("#009966");
                break;
            case 23:
                color = Color.parseColor("#9933cc");
                break;
            case 24:
                color = Color.parseColor("#33cccc");
                break;
            case 25:
                color = Color.parseColor("#cc3333");
                break;
            case 26:
                color = Color.parseColor("#cc3333");
                break;
            case 27:
                color = Color.parseColor("#ffcc33");
                break;
            case 28:
                color = Color.parseColor("#3366cc");
                break;
            case 29:
                color = Color.parseColor("#336699");
                break;
            case 30:
                color = Color.parseColor("#cc0033");
                break;
            case 31:
                color = Color.parseColor("#3366cc");
                break;
            case 32:
                color = Color.parseColor("#cc3333");
                break;
            default:
                color = Color.parseColor("#cccccc");
                break;
        }
        return color;
    }

    /**
     * Only ids 1 to 30 have entries; 31, 32 and any other id fall to the default #eaeaea.
     */
    public static int getColorSecundarioTeam(int id) {
        int color = 0;

        switch (id) {
            case 1:
                color = Color.parseColor("#bb9753");
                break;
            case 2:
                color = Color.parseColor("#969696");
                break;
            case 3:
                color = Color.parseColor("#f58426");
                break;
            case 4:
                color = Color.parseColor("#0068b3");
                break;
            case 5:
                color = Color.parseColor("#c4ced3");
                break;
            case 6:
                color = Color.parseColor("#ffffff");
                break;
            case 7:
                color = Color.parseColor("#8e0b41");
                break;
            case 8:
                color = Color.parseColor("#006bb6");
                break;
            case 9:
                color = Color.parseColor("#bec0c2");
                break;
            case 10:
                color = Color.parseColor("#0b692f");
                break;
            case 11:
                color = Color.parseColor("#bec0c2");
                break;
            case 12:
                color = Color.parseColor("#5191cd");
                break;
            case 13:
                color = Color.parseColor("#f9a01b");
                break;
            case 14:
                color = Color.parseColor("#c4ced3");
                break;
            case 15:
                color = Color.parseColor("#c4ced3");
                break;
            case 16:
                color = Color.parseColor("#c4ced3");
                break;
            case 17:
                color = Color.parseColor("#c4ced3");
                break;
            case 18:
                color = Color.parseColor("#fdb927");
                break;
            case 19:
                color = Color.parseColor("#fdb927");
                break;
            case 20:
                color = Color.parseColor("#ffffff");
                break;
            case 21:
                color = Color.parseColor("#4d90cd");
                break;
            case 22:
                color = Color.parseColor("#00a94f");
                break;
            case 23:
                color = Color.parseColor("#bac3c9");
                break;
            case 24:
                color = Color.parseColor("#fdbb30");
                break;
            case 25:
                color = Color.parseColor("#bec0c2");
                break;
            case 26:
                color = Color.parseColor("#006bb6");
                break;
            case 27:
                color = Color.parseColor("#006bb6");
                break;
            case 28:
                color = Color.parseColor("#6c4491");
                break;
            case 29:
                color = Color.parseColor("#006bb6");
                break;
            case 30:
                color = Color.parseColor("#c4ced3");
                break;
            default:
                color = Color.parseColor("#eaeaea");
                break;
        }
        return color;
    }

    /**
     * Builds a localized alert with a single accept button and hands it to the interface as its
     * current layer.
     */
    public static void loadCommingSoon(MiInterfaz interfaz, Context ctx) {
        interfaz.setLayer(Dialogs.createViewAlert(ctx, Lang.get("construccion", "proximamente"),
                Lang.get("construccion", "aviso_acceso"), 0, Lang.get("comun", "btn_aceptar"), null));
    }

    /**
     * Formats as minutes:seconds without rolling minutes into hours. For example, 3,725,000 ms
     * gives 62 minutes and 3725 - 3720 = 5 seconds, so "62:05".
     */
    public static String getFormatedTime(long millis) {
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Returns false when there is no connectivity service or no active network; otherwise it
     * reports isConnected. A network that is still connecting counts as offline here, unlike in
     * isOnline.
     */
    public static boolean isThereInet(Context cxt) {
        ConnectivityManager conMgr = (ConnectivityManager) cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr != null) {
            NetworkInfo i = conMgr.getActiveNetworkInfo();
            if (i != null)
                if (!i.isConnected())
                    return false;
                else
                    return true;
        }
        return false;
    }

    /**
     * Comprueba si la aplicación está en primer plano o no
     *
     * @param cxt
     */
    public static boolean isAppRunning(Context cxt) {
        return isAppRunning(cxt, true);
    }

    /**
     * Comprueba si la aplicación está en ejecución
     *
     * @param cxt
     * @param current true/false : Comprueba que la actividad esté por encima de las demás, si es false sólo comprueba si está en ejecución.
     */
    public static boolean isAppRunning(Context cxt, boolean current) {
        // In the current mode, getRunningTasks(1).get(0) expects at least one task and compares
        // that task's top activity package with this app's package, ignoring case. In the other
        // mode, it scans up to 100 tasks and stops at the first match.
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfo;
        ComponentName componentInfo;
        boolean encontrado = true;

        if (current) {
            taskInfo = am.getRunningTasks(1);
            componentInfo = taskInfo.get(0).topActivity;
            encontrado = componentInfo.getPackageName().equalsIgnoreCase(cxt.getPackageName());
        } else {
            encontrado = false;
            taskInfo = am.getRunningTasks(100);
            for (int i = 0; i < taskInfo.size() && !encontrado; i++) {
                componentInfo = taskInfo.get(i).topActivity;
                if (componentInfo.getPackageName().equalsIgnoreCase(cxt.getPackageName()))
                    encontrado = true;
            }
        }

        return encontrado;
    }

    /**
     * Converts feet and inches to meters, rounded to two decimals. 6 ft 2 in gives 1.8288 + 0.0508
     * = 1.8796, which becomes 187.96, then 188, then 1.88.
     */
    public static float parseAltura(float pies, float pulgadas) {
        return Math.round((pies * 0.3048f + pulgadas * 0.0254f) * 100f) / 100f;
    }

    /**
     * Converts pounds to kilograms, rounded to two decimals. 220 lb gives 99.7903..., which
     * becomes 9979 hundredths, so 99.79.
     */
    public static float parsepeso(float lbs) {
        return Math.round((lbs * 0.45359236f) * 100f) / 100f;
    }

    /**
     * Returns 0 for a future birth date. Otherwise it subtracts years and takes one off when the
     * birthday is judged not yet reached this year.
     */
    public static int calcularEdad(Date d) {
        Calendar today = Calendar.getInstance();
        Calendar birthDate = Calendar.getInstance();
        int age = 0;
        birthDate.setTime(d);
        boolean setted = false;
        if (birthDate.after(today)) {
            age = 0;
            setted = true;
        }
        if (!setted) {
            age = today.get(Calendar.YEAR) - birthDate.get(Calendar.YEAR);
            // A birthday more than 3 days later in the year, or in a later month, lowers the age.
            // On the same month, a later day lowers it too. Example: today is Mar 10 2024 and
            // birth is Mar 12 2000. The day-of-year gap is 72 - 70 = 2, so the first test fails;
            // the second test matches, giving 24 - 1 = 23.
            if (birthDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) > 3 || birthDate.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
                age--;
            } else if (birthDate.get(Calendar.MONTH) == today.get(Calendar.MONTH) && birthDate.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        }
        return age;
    }

    /**
     * Anything under 60 seconds, zero and negatives included, shows the fixed text "< 60s" instead
     * of a clock.
     */
    public static String getAuctionSecsChrono(long secsIn) {
        if (secsIn >= 60) {
            return getFormattedTextFromSecsChrono(secsIn);
        } else
            return "< 60s";
    }

    /**
     * Formats seconds as HH:mm:ss on a 24-hour clock, so whole days are dropped: 90061 gives
     * "01:01:01". The long is cast to int before adding.
     */
    public static String getFormattedTextFromSecsChrono(long secsIn) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        Calendar c = Calendar.getInstance();
        // clear() resets every field to the epoch start in the default time zone. The formatter
        // uses that same zone, so the added seconds read back as a plain duration.
        c.clear();
        c.add(Calendar.SECOND, (int) secsIn);
        return sdf.format(c.getTime());
    }

    /**
     * The first "packN" substring found, checked from pack1 to pack6, decides the value; an sku
     * with none of them returns 0. A null sku throws NullPointerException.
     */
    public static float getRevenue(String sku) {
        float amount = 0;
        if (sku.contains("pack1")) {
            amount = 0.623f;
        } else if (sku.contains("pack2")) {
            amount = 2.513f;
        } else if (sku.contains("pack3")) {
            amount = 5.593f;
        } else if (sku.contains("pack4")) {
            amount = 12.593f;
        } else if (sku.contains("pack5")) {
            amount = 25.193f;
        } else if (sku.contains("pack6")) {
            amount = 62.993f;
        }
        return amount;
    }

    /**
     * Same matching order as getRevenue; an unmatched sku returns 0.
     */
    public static float getAmount(String sku) {
        float amount = 0;
        if (sku.contains("pack1")) {
            amount = 0.89f;
        } else if (sku.contains("pack2")) {
            amount = 3.59f;
        } else if (sku.contains("pack3")) {
            amount = 7.99f;
        } else if (sku.contains("pack4")) {
            amount = 17.99f;
        } else if (sku.contains("pack5")) {
            amount = 35.99f;
        } else if (sku.contains("pack6")) {
            amount = 89.99f;
        }
        return amount;
    }

    /**
     * Days 1 to 5 get their Lang label; any other number gives an empty string.
     */
    public static String getNumOrdinal(int num) {
        String ordinal = "";
        switch (num) {
            case 1:
                ordinal = Lang.get("daily", "dia_1");
                break;
            case 2:
                ordinal = Lang.get("daily", "dia_2");
                break;
            case 3:
                ordinal = Lang.get("daily", "dia_3");
                break;
            case 4:
                ordinal = Lang.get("daily", "dia_4");
                break;
            case 5:
                ordinal = Lang.get("daily", "dia_5");
                break;
            default:
                break;
        }
        return ordinal;
    }

    /**
     * Unlike isThereInet, a network that is still connecting counts as online.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The drawable must be a BitmapDrawable, or the cast throws ClassCastException. In circle mode
     * the output is a square whose side is the shorter source edge. Rounding uses a fixed 90 px
     * radius, so the result is a full circle only when that side is at most 180 px; larger squares
     * keep straight edges between rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Drawable drawable, boolean isCircle) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

        int width = 0;
        int height = 0;
        if (isCircle) {
            // The source and destination rects are the same, so circle mode keeps the top-left
            // square of the source rather than its center.
            if (bitmap.getWidth() < bitmap.getHeight()) {
                width = bitmap.getWidth();
                height = bitmap.getWidth();
            } else {
                width = bitmap.getHeight();
                height = bitmap.getHeight();
            }
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only this color's alpha matters: the rounded rect acts as an opaque mask for the next
        // draw.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = 90;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps bitmap pixels only where the mask was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * @param inRequestId
     *            The id of request sent to server
     *
     *            Removes the object from server for specific facebook request id
     */
    public static void deleteFBRequest(final String inRequestId) {

        // Delete the request on server based on id.
        Request request = new Request(Session.getActiveSession(), inRequestId, null, HttpMethod.DELETE, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                Functions.myLog("andres", "request deleted");
            }
        });

        // The batch runs asynchronously and this method returns at once. The callback only logs,
        // so the outcome of the deletion is not reported to the caller.
        Request.executeBatchAsync(request);
    }

    /**
     * Any phone type other than NONE (GSM, CDMA or SIP) counts as a phone.
     */
    public static boolean isSmartphone(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int phoneType = manager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }


    /**
     * Sets a fixed GridView height so it can sit inside a scrolling parent. The height is rows ×
     * first item height, plus one _5dp dimension per row, plus one _30dp dimension. Example: 7
     * items in 3 columns gives ceil(7/3) = 3 rows, so 3 × item height + 3 × _5dp + _30dp. With no
     * adapter or no items, nothing changes.
     */
    public static void setListViewSize(GridView myListView, int cols) {
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) {
            //si no se ha seteado el adaptador, no poner ningún valor
            return;
        }
        //establecer el tamaño de grid view según el total de items
        int totalHeight = 0;
        int items = myListAdapter.getCount();
        if (items > 0) {
            // Only the first item is measured, through the layout params height, so every cell is
            // assumed to have that same fixed pixel height.
            View item = myListAdapter.getView(0, null, myListView);
            float alto = item.getLayoutParams().height;
            int filas = (int) Math.ceil(1.0 * items / cols);
            totalHeight = (int) (alto * filas);
            totalHeight += filas * myListView.getResources().getDimension(R.dimen._5dp);
            totalHeight += myListView.getResources().getDimension(R.dimen._30dp);
            ViewGroup.LayoutParams params = myListView.getLayoutParams();
            params.height = totalHeight;
            myListView.setLayoutParams(params);
        }
    }


    /**
     * Returns the short label for a formation slot; left and right variants share one label, and
     * any unlisted value gives "??".
     */
    public static String getPosCampoAcronym(Constant.PlayerFieldPos pos) {
        String s;
        switch (pos) {
            case QB:
                s = "QB";
                break;
            case WR_L:
            case WR_R:
                s = "WR";
                break;
            case TE:
                s = "TE";
                break;
            case FB:
                s = "FB";
                break;
            case RB:
                s = "RB";
                break;
            case OT_L:
                s = "LT";
                break;
            case OT_R:
                s = "RT";
                break;
            case G_L:
                s = "LG";
                break;
            case G_R:
                s = "RG";
                break;
            case C:
                s = "C";
                break;
            case KICKER:
                s = "PK";
                break;
            case DE_L:
            case DE_R:
                s = "DE";
                break;
            case DT_L:
            case DT_R:
                s = "DT";
                break;
            case LB_L:
            case LB_R:
            case LB_C:
                s = "LB";
                break;
            case CB_L:
            case CB_R:
                s = "CB";
                break;
            case S_L:
            case S_R:
                s = "S";
                break;
            default:
                s = "??";
                break;
        }
        return s;
    }

    /**
     * The argument is the enum's ordinal index, not the 1 to 7 type code; an index outside
     * values() throws ArrayIndexOutOfBoundsException.
     */
    public static String getPosCampoAcronym(int position) {
        Constant.PlayerFieldPos mEnum = Constant.PlayerFieldPos.values()[position];
        return getPosCampoAcronym(mEnum);
    }

    /**
     * Returns the group label for a slot. The groups match the type codes in isPlayerPos and the
     * icon names: QB 1, OL 2, BR 3, DL 4, LB 5, DB 6, PK 7.
     */
    public static String getPosCampoTypeAcronym(Constant.PlayerFieldPos pos) {
        String s;
        switch (pos) {
            case QB:
                s = "QB";
                break;
            case WR_L:
            case WR_R:
            case TE:
            case FB:
            case RB:
                s = "BR";
                break;
            case OT_L:
            case OT_R:
            case G_L:
            case G_R:
            case C:
                s = "OL";
                break;
            case KICKER:
                s = "PK";
                break;
            case DE_L:
            case DT_L:
            case DT_R:
            case DE_R:
                s = "DL";
                break;
            case LB_L:
            case LB_R:
            case LB_C:
                s = "LB";
                break;
            case CB_L:
            case CB_R:
            case S_L:
            case S_R:
                s = "DB";
                break;
            default:
                s = "??";
                break;
        }
        return s;
    }

    /**
     * Same icons as getIdImgPosPlayer for 1 to 7, but every other value, 0 included, falls back to
     * the "all" icon.
     */
    public static int getPosCampoIconId(int pos) {
        int id = 0;
        switch (pos) {
            case 1:
                id = R.drawable.ff_iconmini_qb;
                break;
            case 2:
                id = R.drawable.ff_iconmini_ol;
                break;
            case 3:
                id = R.drawable.ff_iconmini_br;
                break;
            case 4:
                id = R.drawable.ff_iconmini_dl;
                break;
            case 5:
                id = R.drawable.ff_iconmini_lb;
                break;
            case 6:
                id = R.drawable.ff_iconmini_db;
                break;
            case 7:
                id = R.drawable.ff_iconmini_pk;
                break;
            default:
                id = R.drawable.ff_iconmini_all;
                break;
        }
        return id;
    }

    public static int getPosCampoTypeColor(int pos) {
        int id = 0;
        switch (pos) {
            case 1:
                id = android.R.color.black;
                break;
            case 2:
                id = android.R.color.black;
                break;
            case 3:
                id = android.R.color.black;
                break;
            case 4:
                id = android.R.color.black;
                break;
            case 5:
                id = android.R.color.black;
                break;
            case 6:
                id = android.R.color.black;
                break;
            case 7:
                id = android.R.color.black;
                break;
            default:
                id = android.R.color.black;
                break;
        }
        return id;
    }

    /**
     * Euclidean distance between two points; (0,0) and (3,4) give 5.0.
     */
    public static double calculateDistance(float c1_x, float c1_y, float c2_x, float c2_y) {
        return Math.sqrt(Math.pow((c2_x - c1_x), 2) + Math.pow((c2_y - c1_y), 2));
    }


    /**
     * Returns {width, height} of the default display in pixels, using getSize on newer versions
     * and the older getters before Honeycomb.
     */
    @SuppressLint("NewAPI")
    public static int[] getScreenDimensions(final Context context) {
        int[] dimensions = {0, 0};

        final WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {//version adecuada para el o superior
            Point size = new Point();
            w.getDefaultDisplay().getSize(size);
            dimensions[0] = size.x;
            dimensions[1] = size.y;
        } else {
            Display d = w.getDefaultDisplay(); //inferiores a la 11
            dimensions[0] = d.getWidth();
            dimensions[1] = d.getHeight();
        }
        return dimensions;
    }

    /**
     * The image's drawable must be a LayerDrawable whose R.id.shape_circle layer is a
     * GradientDrawable. Only that layer's fill changes; a missing drawable or layer leaves the
     * image untouched.
     */
    public static void tintCircle(ImageView circle, int color) {
        LayerDrawable bgDrawable = (LayerDrawable) circle.getDrawable();
        if (bgDrawable != null) {
            final GradientDrawable shape = (GradientDrawable) bgDrawable.findDrawableByLayerId(R.id.shape_circle);

            if (shape != null)
                shape.setColor(color);

        }
    }


    /**
     * Uses the current franchise from Config.
     */
    public static int getColorIdTeam() {
        return getColorIdTeam(Config.id_franquicia);
    }

    /**
     * Maps each team id to a color group number. Teams that share a primary color in
     * getColorPrincipalTeam share a group here, for example 1, 17 and 22 all get 4. Unknown ids
     * get 8, the same group as 7 and 23.
     */
    public static int getColorIdTeam(int idTeam) {
        int colorId;
        switch (idTeam) {
            case 1:
            case 17:
            case 22:
                colorId = 4;
                break;
            case 10:
            case 11:
            case 20:
            case 28:
            case 31:
            case 2:
            case 4:
            case 16:
            case 19:
                colorId = 2;
                break;
            case 3:
            case 24:
            case 12:
                colorId = 3;
                break;
            case 5:
            case 14:
            case 27:
                colorId = 9;
                break;
            case 6:
            case 8:
            case 15:
            case 21:
                colorId = 5;
                break;
            case 7:
            case 23:
                colorId = 8;
                break;
            case 9:
            case 30:
            case 18:
                colorId = 7;
                break;
            case 13:
            case 26:
            case 25:
            case 32:
                colorId = 6;
                break;
            case 29:
                colorId = 1;
                break;
            default:
                colorId = 8;
                break;
        }
        return colorId;
    }

    /**
     * Trophy 1, 2 and 3 choose the gold, silver and bronze star drawables; any other value gives
     * the "off" star.
     */
    public static int getIdImgCupTorneo(int trofeo) {
        int id = R.drawable.ff_tournaments_onboardingprocess_star_off;
        switch (trofeo) {
            case 1:
                id = R.drawable.ff_tournaments_onboardingprocess_star_gold;
                break;
            case 2:
                id = R.drawable.ff_tournaments_onboardingprocess_star_silver;
                break;
            case 3:
                id = R.drawable.ff_tournaments_onboardingprocess_star_bronze;
                break;
        }
        return id;
    }

    /**
     * Returns {days, hours, minutes, seconds}, each formatted with at least two digits, so 90061
     * gives {"01","01","01","01"} and 100 days gives "100". The split uses the same divisions as
     * getFormattedTextFromSecs.
     */
    public static String[] getLeaderboardFormattedTextFromSecs(long secsIn) {
        String strTime = "";
        int iParte = 0;

        iParte = (int) (secsIn / 86400);

        DecimalFormat formatter = new DecimalFormat("00");
        String day = formatter.format(iParte);

        secsIn %= 86400;
        if (iParte != 0 || !strTime.equals("")) {
            strTime += " " + iParte + Lang.get("comun", "p_dia");
        }

        iParte = (int) (secsIn / 3600);
        String hour = formatter.format(iParte);

        secsIn %= 3600;
        if (iParte != 0 || !strTime.equals("")) {
            strTime += " " + iParte + Lang.get("comun", "p_hora");
        }

        iParte = (int) (secsIn / 60);
        String min = formatter.format(iParte);

        secsIn %= 60;
        strTime += " " + iParte + Lang.get("comun", "p_min");

        iParte = (int) (secsIn % 60);
        String seg = formatter.format(iParte);
        strTime += " " + iParte + Lang.get("comun", "p_seg");

        String[] formattedTimeArray = new String[4];
        formattedTimeArray[0] = day;
        formattedTimeArray[1] = hour;
        formattedTimeArray[2] = min;
        formattedTimeArray[3] = seg;

        return formattedTimeArray;
    }

    /**
     * Looks up an "id" resource by name in the app package; getIdentifier returns 0 when no such
     * id exists.
     */
    public static int getResIdLayout(Context cxt, String resource) {
        return cxt.getResources().getIdentifier(resource, "id", cxt.getPackageName());
    }

    /**
     * Reads the R.drawable static field with the given name by reflection. An unknown name prints
     * the stack trace and returns 0.
     */
    public static int getResIdDrawable(String resource) {

        Field idField;
        int res = 0;

        try {
            idField = R.drawable.class.getField(resource);
            res = idField.getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return res;
    }

}
