/*
 * Collects feedback form fields and builds an OkHttp multipart request from them. The constructor
 * captures app ids, device model, locale and package name once. Chained setters fill in user
 * input, and callers can add to the attachment list returned by getAttachments. buildRequestBody
 * assembles the base fields, a details JSON string, and optionally the description, contact and
 * image files.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackRequestBuilder {
    /**
     * Pairs the file name sent in the upload with the file on disk; both are required non-null.
     */
    final static class Attachment {
        final String fileName;
        final File file;

        public Attachment(@NonNull String fileName, @NonNull File file) {
            this.fileName = Objects.requireNonNull(fileName);
            this.file = Objects.requireNonNull(file);
        }
    }

    private final String country;
    private final String language;
    private final String packageName;
    private final String appId;
    private final String appKey;
    private final String appVersion;
    private final String deviceModel;
    private final List attachments = new ArrayList<>();
    private final String channel;
    private String contact;
    /**
     * Set together with the type; when true, user text and files are sent even if the caller does
     * not ask for files.
     */
    private boolean includeExtras;
    private String description;
    private String feedbackTypeId;
    private Map extraParams;


    FeedbackRequestBuilder(Context ctx,
                           @NonNull String appId,
                           @NonNull String appKey,
                           @NonNull String appVersion,
                           String channel
    ) {
        this.appId = Objects.requireNonNull(appId);
        this.appKey = Objects.requireNonNull(appKey);
        this.appVersion = Objects.requireNonNull(appVersion);
        this.deviceModel = Build.MODEL;
        this.channel = channel;
        final Configuration configuration = ctx.getResources().getConfiguration();
        Locale l = null;
        // LocaleList exists only from API 24; its first entry is the user's top locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final LocaleList localeList = configuration.getLocales();
            if (!localeList.isEmpty()) {
                l = localeList.get(0);
            }
        }

        // Before API 24, or with an empty locale list, fall back to the deprecated locale field.
        if (l == null) {
            //noinspection deprecation
            l = configuration.locale;
        }

        // Locale.getCountry returns an empty string when the locale has no region, and that empty
        // value is sent as is.
        country = l.getCountry();
        language = l.getLanguage();
        packageName = ctx.getPackageName();
    }

    FeedbackRequestBuilder setContact(@Nullable String s) {
        contact = s;
        return this;
    }

    FeedbackRequestBuilder setDescription(@Nullable String s) {
        description = s;
        return this;
    }

    FeedbackRequestBuilder setExtraParams(Map map) {
        extraParams = map;
        return this;
    }

    /**
     * Must be called before buildRequestBody, which throws if the type id is still null.
     */
    FeedbackRequestBuilder setFeedbackType(@NonNull String typeId, boolean includeExtras) {
        this.feedbackTypeId = typeId;
        this.includeExtras = includeExtras;
        return this;
    }


    @NonNull
    RequestBody buildRequestBody(boolean includeFiles, String identifier) {

        String detailJson = null;
        try {
            JSONObject detail = new JSONObject();
            detail.put("language", language);
            detail.put("package_id", packageName);
            detail.put("identifier", identifier);
            detail.put("system_version", "Android " + Build.VERSION.RELEASE);
            // The type key is written only when a channel was given.
            if (getChannel() != null) {
                detail.put("type", getChannel());
            }

            // Extra entries are written after the standard keys, so an extra named "language"
            // replaces the locale value. Keys are cast to String, so a key of any other type
            // throws ClassCastException.
            if (extraParams != null && !extraParams.isEmpty()) {
                for (Object o : extraParams.entrySet()) {
                    Map.Entry next = (Map.Entry) o;
                    detail.put((String) next.getKey(), next.getValue());
                }
            }
            detailJson = detail.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if building the JSON threw; this hand-built string has the four base keys
        // but no type or extras.
        if (detailJson == null)
            detailJson = "{" +
                    "\"language\": \"" + language + "\", " +
                    "\"package_id\": \"" + packageName + "\", " +
                    "\"identifier\": \"" + identifier + "\", " +
                    "\"system_version\": \"" + "Android " + Build.VERSION.RELEASE +
                    "\"}";
        final MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("app_id", appId)
                .addFormDataPart("app_version", appVersion)
                .addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackTypeId))
                .addFormDataPart("device", deviceModel)
                .addFormDataPart("country", country)
                .addFormDataPart("details", detailJson);

        // addFormField skips null values, so a missing description or contact adds no part rather
        // than an empty one.
        if (includeExtras || includeFiles) {
            addFormField(body, "feedback_desc", description);
            addFormField(body, "contact", contact);
            for (Object o : attachments) {
                final Attachment file = (Attachment) o;
                // Every attachment uses the same part name, "files".
                body.addFormDataPart(
                        "files",
                        file.fileName,
                        RequestBody.create(
                                MediaType.parse(guessImageMimeType(file.fileName)),
                                file.file));
            }
        }

        return body.build();
    }

    private static void addFormField(MultipartBody.Builder body, String name, String value) {
        if (value == null) return;
        body.addFormDataPart(name, value);
    }

    /**
     * Maps the text after the last dot, ignoring case, to an image MIME type. Examples: "shot.PNG"
     * gives image/png, "a.jpe" gives image/jpeg, and "a.tiff" gives image/tiff. With no dot,
     * lastIndexOf returns -1, so the whole name is used: "photo" gives image/photo.
     */
    private static String guessImageMimeType(@NonNull String fileName) {
        try {
            final String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (fileExtension.equalsIgnoreCase("png")) {
                return "image/png";
            } else if (fileExtension.equalsIgnoreCase("jpg")
                    || fileExtension.equalsIgnoreCase("jpeg")
                    || fileExtension.equalsIgnoreCase("jpe")) {
                return "image/jpeg";
            } else if (fileExtension.equalsIgnoreCase("heif")) {
                return "image/heif";
            } else if (fileExtension.equalsIgnoreCase("svg")) {
                return "image/svg+xml";
            } else if (fileExtension.equalsIgnoreCase("bmp")) {
                return "image/bmp";
            } else if (fileExtension.equalsIgnoreCase("webp")) {
                return "image/webp";
            } else if (fileExtension.equalsIgnoreCase("gif")) {
                return "image/gif";
            } else {
                return "image/" + fileExtension;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "image/*";
    }

    public String getChannel() {
        return channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getDescription() {
        return description;
    }

    public String getFeedbackTypeId() {
        return feedbackTypeId;
    }

    public boolean isIncludeExtras() {
        return includeExtras;
    }

    public List getAttachments() {
        return attachments;
    }
}
