package com.tms.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.tms.android.carrierdrivers.PINUtil;
import com.tms.android.general.LmeActivity;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.ImageUtil;
import com.tms.android.lib.Util;
import com.tms.android.models.RowCompany;
import com.tms.android.models.RowMetaData;
import com.tms.android.models.TableRow;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidParameterException;
import java.util.Date;

/**
 * The BrandingHelper class applies runtime branding for the company currently in use:
 * the menu logo and wallpaper, the About image and text, and the "Contact Us" email.<br>
 * <br>
 * Downloaded branding images are cached as base64 files in the external cache directory, and their
 * file names as well as the last applied branding row are kept in the default shared preferences,
 * keyed by the host of the base URL and the current company ID.
 */
public class BrandingHelper {

    public static final String MCLEOD_BRANDING_PREFIX = "McLeodBranding";
    public static final String MCLEOD_BRANDING_DELIMITER = "-";
    public static final String PREF_WALLPAPER_PATH = "wallpaperPath";
    public static final String PREF_LOGO_PATH = "logoPath";
    public static final String PREF_ABOUTIMG_PATH = "aboutImgPath";
    public static final String PREF_BRANDING_ROW = "brandingRow";

    public static final String TYPE_WALLPAPER = "bg";
    public static final String TYPE_LOGO = "logo";
    public static final String TYPE_ABOUT = "about";
    public static final String TYPE_TEXT = "text";

    public static final String EXT_WALLPAPER = "jpg";
    public static final String EXT_LOGO = "png";
    public static final String EXT_ABOUT = "jpg";
    public static final String EXT_TEXT = "txt";

    /**
     * Determine whether the currently selected company, in the {@link RowMetaData} given,
     * has a branding profile applied.
     *
     * @param meta                  the {@link RowMetaData} for the company
     * @return                      true if the currently selected company has branding applied
     */
    public static boolean currentCompanyHasRuntimeBranding(RowMetaData meta) {
        // True only when meta and its branding row are both non-null. The private apply methods
        // rely on this and call getBrandingRow() without a null check.
        if (meta == null) return false;
        TableRow profile = meta.getBrandingRow();
        return (profile != null);
    }

    /**
     * Given a key, return the (possibly null) filename saved under that key.
     *
     * @return                      String of the filename
     */
    private static String getSavedBrandingFilename(Context context, String key){
        // This is null if nothing was ever saved, and "" after a failed fetch. Callers treat both
        // as "not cached".
        return getPrefsValue(context, key);
    }

    private static String getPrefsValue(Context context, String prefsKey) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(prefsKey, null);
    }

    private static void setPrefsValue(Context context, String prefsKey, String prefsValue) {
        // apply() writes to disk asynchronously, but the new value is visible to later reads at
        // once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(prefsKey, prefsValue).apply();
    }

    private static String getFilenameForResource(Context context, String resourceType, RowMetaData meta) {
        String fileExt = null;
        switch(resourceType){
            case TYPE_WALLPAPER: fileExt = "jpg"; break;
            case TYPE_LOGO:      fileExt = "png"; break;
            case TYPE_ABOUT:     fileExt = "jpg"; break;
            case TYPE_TEXT:      fileExt = "txt"; break;
        }
        // Types outside the four above are rejected before any file name is built.
        if (fileExt == null) throw new IllegalArgumentException("getFilenameForResource: type ["+resourceType+"] is not allowed.");

        // The file name reuses the resource key with the type as field. For example, type "bg"
        // gives McLeodBranding-host.example-42-bg.jpg.
        return getBrandingResourceKey(resourceType, TmsHttpRequest.getBaseUrl(context), meta) + "." + fileExt;
    }

    /**
     * Replace the Menu wallpaper with custom runtime branding, assuming branding is desired.
     * If branding is APPLIED, pass in the ID of the main_frame of the menu, and it'll be filled
     * in for you.
     *
     * @param activity          the Activity on which we'll look for the component ID
     * @param meta              RowMeta object
     * @return                  true if branding was performed; false if not requested
     */
    private static boolean applyBrandingWallpaper(Activity activity, RowMetaData meta, int idOfMainFrame) {
        Log.d(Util.getTag(), "applyBrandingWallpaper() called with: activity = [" + activity + "], meta = [" + meta + "], idOfMainFrame = [" + idOfMainFrame + "]");
        // Returning false here is the only way the caller falls back to the default wallpaper.
        String wallpaperPath = meta.getBrandingRow().getString("wallpaper_path", null);
        if (wallpaperPath == null) return false;
        String wallpaperFilename = getSavedBrandingFilename(activity, getBrandingResourceKey(PREF_WALLPAPER_PATH, TmsHttpRequest.getBaseUrl(activity), meta));
        // The cached file is reused only if a file name is saved and the branding row is
        // unchanged. Otherwise, or if reading the cache throws, the image is fetched again. The
        // method returns true in every case, even though the fetched image arrives later and may
        // fail.
        if (!Util.isEmptyString(wallpaperFilename) && !brandingHasChanged(activity, meta))  {
            // we do have a copy saved
            try {
                BitmapDrawable theWallpaper = new BitmapDrawable(activity.getResources(), getBitmapFromCache(activity, meta, wallpaperFilename));
                ViewGroup mainFrame = (ViewGroup) activity.findViewById(idOfMainFrame);
                mainFrame.setBackground(theWallpaper);
            } catch (Exception e) {
                Log.d(Util.getTag(), "Exception ["+e.getMessage()+"] when trying to access file ["+wallpaperFilename+"]. Getting fresh copy.");
                new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_WALLPAPER, idOfMainFrame, null).execute();
            }
        }
        else {
            // branding was updated, or we don't have a copy -> get fresh blob
            new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_WALLPAPER, idOfMainFrame, null).execute();
        }
        return true;
    }

    /**
     * Replace the logo image view with custom runtime branding, assuming branding is desired.
     *
     * @param activity          the Activity on which we'll look for the component ID
     * @param meta              RowMeta object
     * @param idOfLogoView      the ID of the ImageView used for Logo
     * @return                  true if branding was performed; false if not requested
     */
    private static boolean applyBrandingLogo(Activity activity, RowMetaData meta, int idOfLogoView, int idOfDecoyTextView) {
        Log.d(Util.getTag(), "applyBrandingLogo() called with: activity = [" + activity + "], meta = [" + meta + "], idOfLogoView = [" + idOfLogoView + "]");
        String companyLogoPath = meta.getBrandingRow().getString("company_logo_path", null);
        // Without a logo path, the caller shows the company's logo text instead.
        if (companyLogoPath == null) return false;
        String logoFilename = getSavedBrandingFilename(activity, getBrandingResourceKey(PREF_LOGO_PATH, TmsHttpRequest.getBaseUrl(activity), meta));
        if (!Util.isEmptyString(logoFilename) && !brandingHasChanged(activity, meta)) {
            // we do have a copy saved
            try {
                BitmapDrawable theLogoImage = new BitmapDrawable(activity.getResources(), getBitmapFromCache(activity, meta, logoFilename));
                ImageView logoView = (ImageView) activity.findViewById(idOfLogoView);
                logoView.setImageDrawable(theLogoImage);
            } catch (Exception e){
                Log.d(Util.getTag(), "Exception ["+e.getMessage()+"] when trying to access file ["+logoFilename+"]. Getting fresh copy.");
                new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_LOGO, idOfLogoView, idOfDecoyTextView).execute();
            }
        }
        else {
            // branding was updated, or we don't have a copy -> get fresh blob
            new FetchAndShowRuntimeBrandingImageTask(activity, meta, TYPE_LOGO, idOfLogoView, idOfDecoyTextView).execute();
        }
        return true;
    }

    public static void performRuntimeBrandingAbout(Activity activity, ImageView aboutImageView, TextView decoyTextView, TextView aboutTextView ) {
        // The static META is used here, not the PIN-based lookup in sendContactUsEmail.
        RowMetaData meta = ContextWrapper.META;
        // A missing branding row or meta only logs here. The text then stays as it was.
        try {
            aboutTextView.setText(meta.getBrandingRow().getString("about_text", ""));
        } catch (Exception e) {
            android.util.Log.e(Util.getTag(), "Unable to set About text", e);
        }

        // Both views are hidden first, so neither shows until one is chosen. The fetch task later
        // makes the image view visible or falls back to the decoy.
        if (BrandingHelper.currentCompanyHasRuntimeBranding(meta)) {
            aboutImageView.setVisibility(View.GONE);
            decoyTextView.setVisibility(View.GONE);

            boolean performed = applyBrandingAbout(activity, meta, aboutImageView.getId(), decoyTextView.getId());
            if (performed) {
                decoyTextView.setVisibility(View.GONE);
                aboutImageView.setVisibility(View.VISIBLE);
                aboutImageView.bringToFront();
                aboutImageView.invalidate();
            }
            else {
                aboutImageView.setVisibility(View.GONE);
                decoyTextView.setVisibility(View.VISIBLE);
                decoyTextView.bringToFront();
                decoyTextView.invalidate();
                Util.setLogoTextFromCompany(decoyTextView);
            }
        } else {
            aboutImageView.setVisibility(View.GONE);
            Util.setLogoTextFromCompany(decoyTextView);
        }
    }

    /**
     * Replace the About image view with custom runtime branding, assuming branding is desired.
     * Depending on the branding row, either the logo or the dedicated About image is used.
     *
     * @param activity          the Activity on which we'll look for the component ID
     * @param meta              RowMeta object
     * @return                  true if branding was performed; false if not requested
     */
    private static boolean applyBrandingAbout(Activity activity, RowMetaData meta, int idOfAboutImageView, int idOfDecoyTextView) {
        String aboutImgPath = null;
        String fileImgType = null;
        // When the About image reuses the logo, it shares the logo's saved file name and cache
        // file.
        if (meta.getBrandingRow().getBoolean("about_img_uselogo", false)) {
            fileImgType = TYPE_LOGO;
            aboutImgPath = PREF_LOGO_PATH;
        } else {
            fileImgType = TYPE_ABOUT;
            aboutImgPath = PREF_ABOUTIMG_PATH;
        }
        // The cached file name is looked up under the logo or About key chosen above.
        String aboutFilename = getSavedBrandingFilename(activity, getBrandingResourceKey(aboutImgPath, TmsHttpRequest.getBaseUrl(activity), meta));
        if (!Util.isEmptyString(aboutFilename) && !brandingHasChanged(activity, meta)) {
            // we do have a copy saved
            try {
                BitmapDrawable theAboutLogo = new BitmapDrawable(activity.getResources(), getBitmapFromCache(activity, meta, aboutFilename));
                ImageView aboutView = (ImageView) activity.findViewById(idOfAboutImageView);
                aboutView.setImageDrawable(theAboutLogo);
            } catch (Exception e){
                Log.d(Util.getTag(), "Exception ["+e.getMessage()+"] when trying to access file ["+aboutFilename+"]. Getting fresh copy.");
                new FetchAndShowRuntimeBrandingImageTask(activity, meta, fileImgType, idOfAboutImageView, idOfDecoyTextView).execute();
            }
        }
        else {
            // branding was updated, or we don't have a copy -> get fresh blob
            new FetchAndShowRuntimeBrandingImageTask(activity, meta, fileImgType, idOfAboutImageView, idOfDecoyTextView).execute();
        }
        return true;
    }

    private static boolean brandingHasChanged(Activity activity, RowMetaData meta) {
        // The saved row is looked up by the current base URL and company, so switching either
        // compares against that pair's own history.
        TableRow savedBranding = loadBranding(activity, meta, TmsHttpRequest.getBaseUrl(activity));
        TableRow newBranding = meta.getBrandingRow();
        // With no saved row (first run, or one that failed to deserialize), the branding counts as
        // changed. Every image is then fetched fresh.
        if (savedBranding == null || newBranding == null) {
            Log.e(Util.getTag(), "brandingHasChanged: null found: origBranding=["+savedBranding+"], newBranding=["+newBranding+"]. Acting as though branding has changed!");
            return true;
        }

        Date origLU = savedBranding.getDate("last_updated");
        Date newLU  = newBranding.getDate("last_updated");
        boolean changed = false;
        // last_updated only counts when both rows carry it, and only a strictly newer date marks a
        // change.
        if (origLU != null && newLU != null) {
            if (origLU.before(newLU)) {
                changed = true;
            }
        }
        // The new row's profile_name defaults to null, and equals(null) is false. A new row
        // without profile_name therefore always counts as changed.
        if (!savedBranding.getString("profile_name", "").equals(newBranding.getString("profile_name", null))) {
            changed = true;
        }

        if (changed) Log.e(Util.getTag(), "brandingHasChanged: Branding change found!");

        return changed;
    }

    /**
     * sendContactUsEmail() drafts an email using a TO address and subject line, and pops the
     * user into the email app for completion. The address comes from the current company, falling
     * back to R.string.contact_us_email_to; runtime branding may override address and subject.
     * Failures are reported with a Toast.
     *
     * @param context           the Context in which the Activity will be given control
     */
    public static void sendContactUsEmail(Context context) {
        // This is the fallback address when the current company has no email_address.
        final String DEFAULT_EMAIL = context.getResources().getString(R.string.contact_us_email_to);

        RowMetaData meta = null;
        PINUtil pinUtil = new PINUtil(context);
        // When PINs exist, the current PIN's metadata takes precedence over the stored meta.
        if (pinUtil.hasAnyPINs()) {
            meta = pinUtil.getMetadataForPIN(pinUtil.getCurrentPIN());
        } else {
            meta = ContextWrapper.getMeta(context, false);
        }
        if (meta == null) {
            Toast.makeText(context, "Context is incorrect, so we cannot send an email. \n\nPlease stop and restart this app, or contact Acme Support if this error persists.", Toast.LENGTH_LONG).show();
            return;
        }

        RowCompany rowCompany = Util.getCurrentCompany(meta);
        String contactUsEmailTo = rowCompany.getString("email_address", DEFAULT_EMAIL);
        Log.d(Util.getTag(), "Contact Us: company ["+rowCompany.getString("id")+"] found, using email ["+contactUsEmailTo+"] from it.");

        String contactUsEmailSubject = context.getResources().getString(R.string.contact_us_email_subject);

        if (BrandingHelper.currentCompanyHasRuntimeBranding(meta)) {
            // Branding overrides the address and subject only where the row has these fields.
            // Otherwise the values above are kept.
            contactUsEmailTo = meta.getBrandingRow().getString("contactus_email", contactUsEmailTo);
            contactUsEmailSubject = meta.getBrandingRow().getString("contactus_subj", contactUsEmailSubject);
        }

        // SENDTO with a mailto URI offers only apps that handle mailto.
        Intent contactUsIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactUsEmailTo, null));
        contactUsIntent.putExtra(Intent.EXTRA_SUBJECT, contactUsEmailSubject);
        contactUsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(Intent.createChooser(contactUsIntent, "Send email..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "No email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Because a SVG is a {@link Picture}, we have to convert it to a bitmap
     * before ImageView/Bitmap branding can use it.
     *
     * @param picture           picture object, as rendered by our SVG library
     * @return                  the rendered bitmap
     */
    private static Bitmap pictureDrawable2Bitmap(Picture picture) {
        PictureDrawable pictureDrawable = new PictureDrawable(picture);
        // The bitmap takes the picture's intrinsic size. A picture with zero width or height makes
        // createBitmap throw, and this runs on the UI thread outside any catch.
        Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(), pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        //what's already in the picture is drawn
        canvas.drawPicture(pictureDrawable.getPicture());

        return bitmap;
    }

    private static Bitmap getBitmapFromCache(Context context, RowMetaData meta, String bitmapPath) throws IOException, IllegalArgumentException {
        Log.d(Util.getTag(), "getBitmapFromCache() called with: context = [" + context + "], fileName = [" + bitmapPath + "]");
        // Paths saved for another host or company do not contain this identifier and are rejected.
        // The callers catch the exception and fetch a fresh copy.
        if (! bitmapPath.contains(getBrandingIdentifier(TmsHttpRequest.getBaseUrl(context), meta))) {
            throw new IllegalArgumentException("The requested file ["+bitmapPath+"] was not found in the cache.");
        }
        // The file holds base64 text written by saveBitmapToCache, not raw image bytes.
        File file = new File(bitmapPath);
        Uri uri = Util.UriFromFile(context, file);
        InputStream bitmapStream = context.getContentResolver().openInputStream(uri);
        String encodedImage = Util.convertStreamToString(bitmapStream);

        return base64ToBitmap(encodedImage);
    }

    private static Bitmap base64ToBitmap(String encodedImage) {
        byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    private static String saveBitmapToCache(Context context, final RowMetaData meta, final Bitmap bitmap, String blobType) {
        Log.d(Util.getTag(), "saveBitmapToCache() called with: context = [" + context + "], meta = ["+meta+"], bitmap = [" + bitmap + "], typePrefix = [" + blobType + "]");
        if (bitmap == null) {
            Log.e(Util.getTag(), "saveBitmapToCache: null bitmap passed, exiting");
            return "";
        }
        String bitmapName = getFilenameForResource(context, blobType, meta);

        // The cache path is built from the host and company ID. For example, host.example with
        // company 42 and type "logo" gives McLeodBranding-host.example-42-logo.png.
        File bitmapFolder = context.getExternalCacheDir();
        File bitmapFile = new File(bitmapFolder.getAbsolutePath() + File.separator + bitmapName);
        Log.d(Util.getTag(), "saveBitmapToCache: saveDirPath = ["+bitmapFile.getAbsolutePath()+"]");

        // A file already at this path is overwritten with the new bitmap.
        if (bitmapFile.exists()) {
            Log.d(Util.getTag(), "saveBitmapToCache: file already exists, replacing it");
        }

        // the bitmap is stored base64-encoded
        try (FileOutputStream out = new FileOutputStream(bitmapFile)) {
            // The second argument is true only for logos.
            String encodedImage = ImageUtil.encodeTobase64(bitmap, blobType.equalsIgnoreCase(TYPE_LOGO));
            out.write(encodedImage.getBytes("UTF-8"));
        }
        catch (IOException e) {
            Log.e(Util.getTag(), "Unable to save bitmap file ["+bitmapFile.getAbsolutePath()+"]: ", e);
        }

        return bitmapFile.getAbsolutePath();
    }

    /**
     * Replace the Menu logo and wallpaper with custom runtime branding, assuming branding is desired.
     * The TextView is used as the fallback component when no branded logo is available.
     *
     * @param activity          the Activity on which the branding will be performed
     * @param tdlLogoText       the logo text view on the menu page
     * @param logo              the ImageView in the MainFrame (not the one in the ActionBar).
     * @param idOfMainFrame     the ID of the menu's main frame, which receives the wallpaper
     */
    public static void performRuntimeBrandingMenu(LmeActivity activity, TextView tdlLogoText, ImageView logo, int idOfMainFrame) {
        // mdata may be null when no company is configured. That case takes the default logo branch
        // below.
        RowMetaData mdata = ContextWrapper.getMeta(activity, false);
        if (BrandingHelper.currentCompanyHasRuntimeBranding(mdata)) {
            logo.setVisibility(View.GONE);
            tdlLogoText.setVisibility(View.GONE);

            boolean performed = applyBrandingLogo(activity, mdata, logo.getId(), tdlLogoText.getId());
            if (performed) {
                tdlLogoText.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                logo.bringToFront();
                logo.invalidate();
            } else {
                // branding has no logo; fall back to the text
                logo.setVisibility(View.GONE);
                tdlLogoText.setVisibility(View.VISIBLE);
                tdlLogoText.bringToFront();
                tdlLogoText.invalidate();
                Util.setLogoTextFromCompany(tdlLogoText);
            }
            if (applyBrandingWallpaper(activity, mdata, idOfMainFrame)) {
                activity.setBrandedMenuStatusBarColor();
            } else {
                // no branded wallpaper, fall back to the static default wallpaper
                activity.findViewById(idOfMainFrame).setBackground(activity.getResources().getDrawable(R.drawable.bg_mcleod));
                activity.resetStatusBarColor();
            }

            // If we DID pull down branding, but it's different from the stored value, SAVE it now.
            if (brandingHasChanged(activity, mdata)) {
                // This save must stay after applyBrandingLogo and applyBrandingWallpaper. Both
                // compare the live row against the row saved here, so saving first would make them
                // reuse cached images from the older profile.
                saveBranding(activity, mdata, TmsHttpRequest.getBaseUrl(activity), mdata.getBrandingRow());
            }
        } else {
            // A company without branding shows its logo text. Only the no-company case shows the
            // default logo image.
            if (mdata != null) {
                // Company without branding. Use the company's logo text
                logo.setVisibility(View.GONE);
                tdlLogoText.setVisibility(View.VISIBLE);
                tdlLogoText.bringToFront();
                tdlLogoText.invalidate();
                Util.setLogoTextFromCompany(tdlLogoText);
                activity.resetStatusBarColor();
            } else {
                // Unauthorized or no company configured. Use the default logo.
                tdlLogoText.setVisibility(View.GONE);
                logo.setVisibility(View.VISIBLE);
                logo.bringToFront();
                logo.invalidate();
                activity.setBrandedMenuStatusBarColor();
            }

            // No branding profile, fall back to the static default wallpaper
            activity.findViewById(idOfMainFrame).setBackground(activity.getResources().getDrawable(R.drawable.bg_mcleod));

            // apply the default logo in the event that the user switched between brands and had one loaded for a branded company
            logo.setImageDrawable(activity.getResources().getDrawable(R.drawable.cust_logo));
        }
    }

    /**
     * Return a unique identifier of the company's installation instance: host and company ID;
     * this does not contain the protocol or port.
     *
     * @param baseUrl           String of the base URL
     * @param meta              the {@link RowMetaData} associated with that URL
     * @return                  the identifier, or null if the base URL is invalid
     */
    private static String getBrandingIdentifier(String baseUrl, RowMetaData meta) {
        String hostAndSide = null;
        try {
            // takes the host of the URL and appends the current company ID
            // e.g. host.example/api -> host.example-ID
            URI baseUri = new URI(baseUrl);
            // For an invalid base URL this stays null. Concatenation then puts the text "null"
            // into every key built from it.
            hostAndSide = baseUri.getHost() + MCLEOD_BRANDING_DELIMITER + Util.getCurrentCompany(meta).getString("id");
        } catch (URISyntaxException use) {
            Log.e(Util.getTag(), "Invalid base URL.");
        }

        return hostAndSide;
    }

    /**
     * Generate a key associated with the URL/company combination passed in. Allows us to store multiple
     * URLs / companies for future checks.
     *
     * @param fieldNameForKey   the item you're identifying (e.g. branding row, about image, etc)
     * @param baseUrl           the base URL parameter you were given
     * @param meta              the {@link RowMetaData} for the current company
     * @return                  the formatted key
     */
    private static String getBrandingResourceKey(String fieldNameForKey, String baseUrl, RowMetaData meta) {
        // Keys have the form prefix-host-companyId-field. For example,
        // McLeodBranding-host.example-42-logoPath keeps each URL and company apart in the same
        // preferences file.
        return MCLEOD_BRANDING_PREFIX + MCLEOD_BRANDING_DELIMITER + getBrandingIdentifier(baseUrl, meta) + MCLEOD_BRANDING_DELIMITER + fieldNameForKey;
    }


    /**
     * Serialize the branding row and store it in the shared preferences under a key for
     * the URL/company combination.
     *
     * @param context           the Context where we are allowed to execute
     * @param branding          the branding row to save
     * @return                  true if the row was saved
     */
    private static boolean saveBranding(Context context, RowMetaData rm, String baseUrl, TableRow branding) {
        boolean result = false;
        try {
            // The row is stored under its own key per host and company. It is what
            // brandingHasChanged later compares against.
            String brandingRowKey = getBrandingResourceKey(PREF_BRANDING_ROW, baseUrl, rm);
            String serialBrandingRow = BrandingHelper.serializeToString(branding);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(brandingRowKey, serialBrandingRow).apply();
            result = true;
        } catch (Exception e) {
            android.util.Log.e(Util.getTag(), "Unable to save branding row for URL ["+baseUrl+"]", e);
        }

        return result;
    }

    private static TableRow loadBranding(Context context, RowMetaData rm, String baseUrl) {
        TableRow branding = null;
        try {
            String brandingRowKey = getBrandingResourceKey(PREF_BRANDING_ROW, baseUrl, rm);
            String serialBrandingRow = PreferenceManager.getDefaultSharedPreferences(context).getString(brandingRowKey, null);
            // A missing or unreadable entry yields null, which brandingHasChanged treats as
            // changed.
            if (serialBrandingRow != null) {
                branding = BrandingHelper.deserializeToTableRow(serialBrandingRow);
            }
        }   catch (Exception e) {
            android.util.Log.e(Util.getTag(), "Unable to load branding row for URL ["+baseUrl+"]", e);
        }

        return branding;
    }

    public static String serializeToString(TableRow row) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(byteOut);
        out.writeObject(row);
        out.close();
        // NO_WRAP keeps the value on one line. Decoding with DEFAULT accepts it.
        return Base64.encodeToString(byteOut.toByteArray(), Base64.NO_WRAP);
    }

    public static TableRow deserializeToTableRow(String serializedString) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.decode(serializedString, Base64.DEFAULT));
        ObjectInputStream in = new ObjectInputStream(bytes);
        // An object of another type here throws ClassCastException. loadBranding catches it and
        // returns null.
        TableRow row = (TableRow) in.readObject();
        in.close();
        return row;
    }

    /**
     * Async class to obtain a branding image from the server.
     * Once it completes, the image is shown, cached and its file name saved.
     *
     */
    private static class FetchAndShowRuntimeBrandingImageTask extends AsyncTask<Void, Void, Boolean> {
        Activity mActivity;
        RowMetaData mMetaData;
        String mImageType;
        Bitmap mImage;
        Picture mPicture;
        Integer mViewID;
        /**
         * The backup view is only read for about and logo, so wallpaper tasks pass null.
         */
        Integer mBackupViewID;

        /**
         * Construct a FetchAndShowRuntimeBrandingImageTask
         *
         * @param activity          the Activity on which the views will be updated
         * @param meta              the RowMetaData from PIN/URL info used to connect to the API
         * @param imageType         what type of image to fetch: "bg", "logo" or "about"
         * @param idOfView          the ID of the View to show the image in
         * @param idBackupOfView    the ID of the alternative -- backup -- View shown if fetching fails
         */
        public FetchAndShowRuntimeBrandingImageTask(Activity activity, RowMetaData meta, String imageType, Integer idOfView, Integer idBackupOfView) {
            // Each task captures the activity and meta at creation, and its results are applied to
            // that activity's views.
            this.mActivity = activity;
            this.mMetaData = meta;
            this.mImageType = imageType;
            this.mViewID = idOfView;
            this.mBackupViewID = idBackupOfView;
        }

        @Override
        protected void onPreExecute() {
            // Wallpaper targets a ViewGroup background and is never hidden while loading.
            if (mImageType.equals(TYPE_ABOUT) || mImageType.equals(TYPE_LOGO)) {
                // keep the view's space while the image is loading
                mActivity.findViewById(mViewID).setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Fetch the branding image. Logos may be PNG or SVG; other images are loaded as bitmaps.
         *
         * @param params            unused
         * @return                  true if an image was obtained
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            if (mMetaData == null) {
                Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: no RowMetaData set; aborting");
                return false;
            }

            // The endpoint uses the branding row's own id. For example, id 7 with a logo gives
            // /brandings/7/company_logo.
            String prevailingBrandingID = mMetaData.getBrandingRow().getString("id");

            String fileExt;
            String brandingField;
            switch(mImageType) {
                case TYPE_WALLPAPER: fileExt = EXT_WALLPAPER;   brandingField = "wallpaper_jpg"; break;
                // The logo is fetched with an empty extension argument. Its PNG or SVG type is
                // read from the cached file's extension below.
                case TYPE_LOGO:      fileExt = "";              brandingField = "company_logo";  break;
                case TYPE_ABOUT:     fileExt = EXT_ABOUT;       brandingField = "about_img";     break;
                default:
                    Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: bad mImageType ["+mImageType+"] passed.");
                    return false;
            }

            try {
                String androidBlobEndpoint = "/brandings/"+prevailingBrandingID + "/" + brandingField;
                File cacheFile = TmsHttpRequest.getFile(mActivity, androidBlobEndpoint, null, fileExt);
                Uri imageUri = null;
                if (cacheFile != null) {
                    imageUri = Util.UriFromFile(mActivity, cacheFile);
                }

                // Wallpaper and About images are always decoded as bitmaps. Only logos may be SVG.
                if (!mImageType.equals(TYPE_LOGO)) {
                    if (imageUri != null) {
                        mImage = Util.resolveUriToBitmap(mActivity, imageUri);

                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else if (imageUri == null) {
                    return false;
                }

                // The extension is everything from the first dot of the cached file name. A name
                // such as "a.b.png" gives ".b.png", which matches neither check. A name with no
                // dot makes substring(-1) throw. Both cases land in the catch below and the task
                // reports failure.
                String showMeExt = cacheFile.getName().substring(cacheFile.getName().indexOf("."));
                if (showMeExt.equalsIgnoreCase(".png"))
                {
                    mPicture = null;
                    mImage = Util.resolveUriToBitmap(mActivity, imageUri);
                }
                else if (showMeExt.equalsIgnoreCase(".svg"))
                {
                    mImage = null;
                    mPicture = SVG.getFromInputStream(mActivity.getContentResolver().openInputStream(imageUri)).renderToPicture();
                }
                else {
                    // Any other extension is reported as a failure through the catch below.
                    throw new InvalidParameterException("Uri ["+imageUri.toString()+"] can't be recognized as a PNG or SVG!");
                }

                return true;
            } catch (Exception e) {
                Log.e(Util.getTag(), "FetchAndShowRuntimeBrandingImageTask: Unable to get blob for branding id ["+prevailingBrandingID+"] field ["+brandingField+"]", e);
            }

            return false;
        }

        /**
         * Show the fetched image, or fall back if fetching failed.
         * @param success           true if an image was obtained; false otherwise
         */
        @Override
        protected void onPostExecute(Boolean success) {
            String profileField = null;
            // Only "bg", "logo" and "about" are accepted. "text" has no preference field here and
            // throws.
            switch (mImageType) {
                case TYPE_ABOUT: profileField = PREF_ABOUTIMG_PATH; break;
                case TYPE_LOGO:  profileField = PREF_LOGO_PATH;  break;
                case TYPE_WALLPAPER: profileField = PREF_WALLPAPER_PATH;  break;
                default:
                    throw new IllegalArgumentException("Bad image type");
            }

            // Both branches need success. A failed or null decode shows nothing here, and only the
            // visibility and save steps below run.
            if (success && mImage != null)
            {
                BitmapDrawable dr = new BitmapDrawable(mActivity.getResources(), mImage);
                if (mImageType.equals(TYPE_WALLPAPER))
                {
                    ((ViewGroup) mActivity.findViewById(mViewID)).setBackground(dr);
                } else {
                    ((ImageView) mActivity.findViewById(mViewID)).setImageDrawable(dr);
                }
            }
            else if (success && mPicture != null)
            {
                // SVG path: render the picture to a bitmap
                mImage = BrandingHelper.pictureDrawable2Bitmap(mPicture);
                ((ImageView) mActivity.findViewById(mViewID)).setImageDrawable(new BitmapDrawable(mActivity.getResources(), mImage));
            }

            // about/logo and bg are updated differently
            if (success) {
                // save bitmap, save filename
                if (mImageType.equals(TYPE_ABOUT) || mImageType.equals(TYPE_LOGO)) {
                    // This undoes the INVISIBLE set in onPreExecute.
                    mActivity.findViewById(mViewID).setVisibility(View.VISIBLE);
                }
                // For the SVG path, mImage now holds the rendered bitmap, so the cache stores a
                // raster copy. If decoding gave a null bitmap, saveBitmapToCache returns "". The
                // empty name saved below then forces a refetch next time.
                String fullyQualifiedFilename = saveBitmapToCache(mActivity, mMetaData, mImage, mImageType);
                String key = BrandingHelper.getBrandingResourceKey(profileField, TmsHttpRequest.getBaseUrl(mActivity), mMetaData);
                setPrefsValue(mActivity, key, fullyQualifiedFilename);
            } else {
                // fall back and clear the saved filename
                if (mImageType.equals(TYPE_ABOUT) || mImageType.equals(TYPE_LOGO)) {
                    //hide the image view
                    mActivity.findViewById(mViewID).setVisibility(View.GONE);
                    //show the backup view
                    mActivity.findViewById(mBackupViewID).setVisibility(View.VISIBLE);
                } else if (mImageType.equals(TYPE_WALLPAPER)) {
                    // this clears the background
                    ((ViewGroup) mActivity.findViewById(mViewID)).setBackground(null);
                }
                // An empty name makes the next apply call treat the image as not cached and fetch
                // it again.
                setPrefsValue(mActivity, BrandingHelper.getBrandingResourceKey(profileField, TmsHttpRequest.getBaseUrl(mActivity), mMetaData), "");
            }
        }
    }

}
