package ad.model;

import com.ixtafen.service.core.FileDownloader;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * One card of the ad card config: the promoted app, its localized texts and its media (an image
 * when mediaType is 1, else a video with a preview image).
 */
public class AdCardItem {
    public String adId;
    public String url;
    public String adGroupId;
    public String fileId;
    public String adType;
    public String caption;
    public String alternativeText;
    public String packageName;
    public String link;
    public int weight;
    public String mime;
    public String hash;
    public String englishHash;
    public boolean localFirst;
    public String previewUrl;
    public int mediaType;
    public String videoUrl;
    public String buttonText;
    public String title;
    /** Where the shown material came from ("img_online", "vid_local" ...), set by {@link MediaSource#report()}. */
    public String materialType = "";
    public boolean selected;
    /** Identifies the card across reloads (its package). */
    public String key;
    /** 0 as configured, 1 once clicked through to its install page. */
    public int state;
    /** Where the media came from, set as it loads. */
    public String statSource;
    /** The video plays from its url rather than from the downloaded file. */
    public boolean inline;

    public int getStatus() {
        return state;
    }

    /** 0 video, 1 image: the adapter's view type. */
    public int getType() {
        return mediaType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return caption;
    }

    /** The download place of an apk link. */
    public String getApkPath() {
        return FileDownloader.getFile(link).getPath();
    }

    /**
     * The downloaded media, or the file named by its hash; null while neither is on disk.
     */
    public MediaSource getMedia() {
        File file = FileDownloader.getFile(url);
        if (!file.exists()) {
            file = FileDownloader.getFileByHash(hash, "." + mime.substring(mime.indexOf('/') + 1));
        }
        if (!file.exists()) return null;
        try {
            // The stream stays open with the source, as the players read through its descriptor.
            return new MediaSource(file.getPath(), new FileInputStream(file), file.length());
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A media file as the players take it.
     */
    public class MediaSource {
        public final String path;
        public final FileDescriptor fd;
        public final long offset;
        public final long length;
        private final FileInputStream stream;

        MediaSource(String path, FileInputStream stream, long length) throws IOException {
            this.path = path;
            this.stream = stream;
            this.fd = stream.getFD();
            this.offset = 0;
            this.length = length;
        }

        /** Records on the card which material was shown. */
        public void report() {
            materialType = statSource != null ? statSource : (mediaType == 1 ? "img_local" : "vid_local");
        }

        /** Closes the file once nothing reads its descriptor any more. */
        public void close() {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }
}
