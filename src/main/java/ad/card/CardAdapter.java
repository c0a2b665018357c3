/*
 * Binds ad cards into a RecyclerView: type 0 items become video cards and other items image cards,
 * each with a title, a description and a button whose clicks go to an OnItemActionListener. Media
 * comes from the item's local MediaSource, or, when there is none, from downloading previewUrl.
 * The card then shows an image, a decoded video frame or a looping MediaPlayer drawn on a
 * TextureView. Frame decoding and player preparation run through runInBackground, and view changes
 * run through runOnMainThread. release() sets a flag that makes both helpers drop pending work,
 * then frees players, cached frames, the downloader and the image loader.
 */
package ad.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ad.model.AdCardItem;
import ad.model.AdCardManager;
import com.ixtafen.ad.card.R;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.service.core.FileDownloader;
import com.ixtafen.service.core.ImageLoader;
import app.ixtafen.SdkThreads;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.BaseViewHolder> {

  /**
   * Held by reference, not copied, and read for counts, view types, binds and click lookups, so
   * changes to it must be matched by adapter notifications.
   */
  private final List<AdCardItem> items;
  private final AdCardManager callback;
  private OnItemActionListener listener;
  private final ImageLoader imageLoader = ImageLoader.getInstance();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * One downloader serves every bind in this adapter; release() stops it.
   */
  private final FileDownloader downloader = new FileDownloader();

  /**
   * Static, so every adapter instance shares it. Access is synchronized on the map itself. It maps
   * a media path to its decoded frame, so rebinding the same video skips decoding.
   */
  private static final Map<String, Bitmap> frameCache = new HashMap<>();
  /**
   * Set once by release(). The scheduling helpers check it both when work is queued and again when
   * that work runs.
   */
  private boolean released = false;
  /**
   * Every video holder created by this adapter, kept so release() can free their players; recycled
   * holders stay in the list.
   */
  private final List<VideoViewHolder> videoHolders = new ArrayList<>();

  public CardAdapter(List<AdCardItem> items, AdCardManager callback) {
    this.items = items;
    this.callback = callback;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getType();
  }

  @NonNull
  @Override
  public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    // View type 0 gets the video layout and is tracked for release; every other type gets the
    // image layout.
    if (viewType == 0) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_video_layout, parent, false);
      VideoViewHolder holder = new VideoViewHolder(view);
      videoHolders.add(holder);
      return holder;
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.nac_item_image_layout, parent, false);
      return new ImageViewHolder(view);
    }
  }

  @Override
  public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
    bindItem(holder, position);
  }

  @Override
  public void onViewRecycled(@NonNull BaseViewHolder holder) {
    recycleHolder(holder);
  }

  public void release() {
    // The flag is set first so that anything already posted or dispatched is skipped when it runs.
    released = true;

    downloader.stop();
    for (VideoViewHolder holder : videoHolders) {
      holder.releasePlayer();
    }
    videoHolders.clear();
    // The map is static, so recycling and clearing it here also empties the cache used by any
    // other adapter instance.
    synchronized (frameCache) {
      for (Bitmap bitmap : frameCache.values()) {
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
      frameCache.clear();
    }
    imageLoader.release();
  }

  public void recycleHolder(BaseViewHolder holder) {
    super.onViewRecycled(holder);
    // Clearing the url makes the next inline bind of this holder prepare the video again rather
    // than resume the old player.
    if (holder instanceof VideoViewHolder) {
      ((VideoViewHolder) holder).setUrl(null);
    }
  }

  public void setListener(OnItemActionListener listener) {
    this.listener = listener;
  }

  /**
   * Chooses by the item's own type: 0 binds a video card and 1 an image card; any other type
   * leaves the holder's views as they were.
   */
  public void bindItem(BaseViewHolder holder, int position) {
    Context context = holder.itemView.getContext();
    AdCardItem item = items.get(position);
    if (item.getType() == 0) {
      bindVideoItem(context, holder, item);
    } else if (item.getType() == 1) {
      bindImageItem(context, holder, item);
    }
  }

  private void bindImageItem(Context context, BaseViewHolder holder, AdCardItem item) {
    ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
    // Recording the bound item lets the download callback below tell whether this reused holder
    // now shows a different card.
    imageViewHolder.boundItem = item;
    imageViewHolder.progressBar.setVisibility(View.GONE);

    String text = item.buttonText;
    // Button text longer than 12 characters is shrunk to 14sp. Shorter text restores the holder's
    // original size.
    if (text != null && text.length() > 12) {
      imageViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    } else {
      imageViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, imageViewHolder.defaultTextSize);
    }

    imageViewHolder.title.setText(item.getTitle());
    imageViewHolder.content.setText(item.getDescription());
    imageViewHolder.goButton.setText(text);
    AdCardItem.MediaSource media = item.getMedia();
    // With no local media, a placeholder and the spinner show while the preview is downloaded.
    if (media == null) {
      imageViewHolder.cover.setVisibility(View.INVISIBLE);
      imageViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      imageViewHolder.cover.setImageResource(R.drawable.nac_ic_no_img);
      imageViewHolder.progressBar.setVisibility(View.VISIBLE);
      downloader.download(item.previewUrl, new FileDownloader.DownloadCallback() {
        @Override
        public void onResult(FileDownloader.DownloadInfo info, FileDownloader.DownloadResult result) {
          // The result can arrive after the holder was rebound to another item; such stale results
          // are dropped.
          if (imageViewHolder.boundItem != item) {
            return;
          }
          // Code 2 shows the downloaded file at info.path. Code -1 falls back to the item's own
          // media, if any, which is reported and closed after its path is passed on. Other codes
          // change nothing.
          if (result.code == 2) {
            item.statSource = "img_online";
            // View changes go through runOnMainThread, which runs them at once on the main thread
            // or posts them there.
            runOnMainThread(() -> hideProgress(imageViewHolder));
            loadImage(info.path, imageViewHolder.cover);
          } else if (result.code == -1) {
            runOnMainThread(() -> showCoverHideProgress(imageViewHolder));
            AdCardItem.MediaSource source = item.getMedia();
            if (source != null) {
              item.statSource = "img_local";
              loadImage(source.path, imageViewHolder.cover);
              source.report();
              source.close();
            }
          }
        }

        private static void hideProgress(ImageViewHolder imageViewHolder) {
          imageViewHolder.progressBar.setVisibility(View.GONE);
        }

        private static void showCoverHideProgress(ImageViewHolder imageViewHolder) {
          imageViewHolder.cover.setVisibility(View.VISIBLE);
          imageViewHolder.progressBar.setVisibility(View.GONE);
        }
      });
    } else {
      loadImage(media.path, imageViewHolder.cover);
      // Only the path string is handed to the loader, so the source can be closed right away.
      media.close();
    }
  }

  private void bindVideoItem(Context context, BaseViewHolder holder, AdCardItem item) {
    VideoViewHolder videoViewHolder = (VideoViewHolder) holder;
    videoViewHolder.boundItem = item;
    videoViewHolder.progressBar.setVisibility(View.GONE);

    String text = item.buttonText;
    // Same 12-character rule as the image card: a 13-character label gets 14sp, and a 12-character
    // one keeps defaultTextSize, which is in pixels.
    if (text != null && text.length() > 12) {
      videoViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    } else {
      videoViewHolder.goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, videoViewHolder.defaultTextSize);
    }
    videoViewHolder.title.setText(item.getTitle());
    videoViewHolder.content.setText(item.getDescription());
    videoViewHolder.goButton.setText(text);

    videoViewHolder.textureLayout.setVisibility(View.VISIBLE);

    AdCardItem.MediaSource media = item.getMedia();
    // A local file gets a cover frame decoded off the main thread; otherwise the placeholder shows
    // until playback or a download replaces it.
    if (media != null) {
      loadVideoFrame(media.path, media.fd, media.offset, media.length, videoViewHolder.cover);
    } else {
      videoViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      videoViewHolder.cover.setImageResource(R.drawable.nac_ic_no_img);
    }

    // Without media, a preview download starts, just as for image cards.
    if (media == null) {
      videoViewHolder.cover.setVisibility(View.INVISIBLE);
      videoViewHolder.cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
      videoViewHolder.cover.setImageResource(R.drawable.nac_ic_no_img);
      videoViewHolder.progressBar.setVisibility(View.VISIBLE);
      downloader.download(item.previewUrl, new FileDownloader.DownloadCallback() {
        @Override
        public void onResult(FileDownloader.DownloadInfo info, FileDownloader.DownloadResult result) {
          if (videoViewHolder.boundItem != item) {
            return;
          }
          // After code 2 the source is read again from the item. Inline items play it; other items
          // show its path as a still image, then report and close it.
          if (result.code == 2) {
            runOnMainThread(() -> hideProgress(videoViewHolder));
            AdCardItem.MediaSource source = item.getMedia();
            if (item.inline) {
              item.statSource = "vid_online";
              playVideo(context, videoViewHolder, source);
            } else {
              item.statSource = "vid_online";
              if (source != null) {
                loadImage(source.path, videoViewHolder.cover);
                source.report();
                source.close();
              }
            }
          } else if (result.code == -1) {
            runOnMainThread(() -> showCoverHideProgress(videoViewHolder));
            AdCardItem.MediaSource source = item.getMedia();
            if (source != null) {
              item.statSource = "vid_local";
              if (item.inline) {
                playVideo(context, videoViewHolder, source);
              } else {
                loadImage(source.path, videoViewHolder.cover);
                source.report();
                source.close();
              }
            }
          }
        }

        private static void hideProgress(VideoViewHolder videoViewHolder) {
          videoViewHolder.progressBar.setVisibility(View.GONE);
        }

        private static void showCoverHideProgress(VideoViewHolder videoViewHolder) {
          videoViewHolder.cover.setVisibility(View.VISIBLE);
          videoViewHolder.progressBar.setVisibility(View.GONE);
        }
      });
    } else {
      // Local media is present, so playback is set up directly without a download.
      handleVideoPlayback(context, videoViewHolder, item, media);
    }
  }

  /**
   * Returns the cached frame for url when there is one. Otherwise it decodes one frame from the
   * byte range [offset, offset + length) of fd. Only a non-null, unrecycled frame is cached and
   * returned. Any failure is logged and gives null, which applyBitmap ignores.
   */
  public static Bitmap extractFrame(String url, FileDescriptor fd, long offset, long length) {
    synchronized (frameCache) {
      if (frameCache.containsKey(url)) {
        return frameCache.get(url);
      }
    }

    // The retriever is released on both paths.
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    try {
      retriever.setDataSource(fd, offset, length);
      Bitmap bitmap = retriever.getFrameAtTime();
      if (bitmap != null && !bitmap.isRecycled()) {
        synchronized (frameCache) {
          frameCache.put(url, bitmap);
        }
        return bitmap;
      }
    } catch (Exception e) {
      IxtafenLog.logLibError("IxtafenAdCard", "获取视频帧失败", e);
    } finally {
      try {
        retriever.release();
      } catch (Exception e) {
      }
    }
    return null;
  }

  /**
   * For inline items, a url that differs from the one the holder last loaded means a new video: it
   * is recorded and prepared from scratch. For example, a recycled holder has a null url, so its
   * next bind prepares the video again. A matching url means the player already holds this video,
   * so the cover is hidden and playback resumes. Non-inline items only pause the player.
   */
  private void handleVideoPlayback(Context context, VideoViewHolder videoViewHolder, AdCardItem item, AdCardItem.MediaSource media) {
    if (item.inline) {
      String url = videoViewHolder.url;
      if (url == null || !url.equals(item.videoUrl)) {
        videoViewHolder.setUrl(item.videoUrl);
        playVideo(context, videoViewHolder, media);
      } else {
        videoViewHolder.cover.setVisibility(View.GONE);
        runInBackground(() -> startPlayer(videoViewHolder));
      }
    } else {
      // The catch only covers the call that schedules the work; the pause, which runs later on a
      // background thread where release() may have dropped the player, catches its own errors.
      try {
        runInBackground(() -> pausePlayer(videoViewHolder));
      } catch (Exception e) {
        videoViewHolder.cover.setVisibility(View.VISIBLE);
      }
    }
  }

  private void showImage(ImageView imageView, String url) {
    imageView.setVisibility(View.VISIBLE);
    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
    imageLoader.display(imageView, url);
  }

  /**
   * Called on a background thread: decoding happens there, and only setting the bitmap goes to the
   * main thread.
   */
  private void showVideoFrame(String url, FileDescriptor fd, long offset, long length, ImageView imageView) {
    Bitmap bitmap = extractFrame(url, fd, offset, length);
    runOnMainThread(() -> applyBitmap(bitmap, imageView));
  }

  private static void applyBitmap(Bitmap bitmap, ImageView imageView) {
    // release() may recycle cached bitmaps before this runs; a recycled bitmap cannot be drawn, so
    // it is skipped.
    if (bitmap != null && !bitmap.isRecycled()) {
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      imageView.setImageBitmap(bitmap);
    }
  }

  private void loadImage(String path, ImageView imageView) {
    // Checked here and again inside runOnMainThread, which may post the work to run later.
    if (released) {
      return;
    }
    runOnMainThread(() -> {
      showImage(imageView, path);
    });
  }

  private void playVideo(Context context, VideoViewHolder holder, AdCardItem.MediaSource source) {
    runInBackground(() -> prepareVideo(holder, source, context));
  }

  /**
   * Runs on a background thread. The player may be null after release, or isPlaying may throw in
   * some player states; both cases are caught here.
   */
  private static void pausePlayer(VideoViewHolder videoViewHolder) {
    try {
      if (videoViewHolder.player.isPlaying()) {
        videoViewHolder.player.pause();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void loadVideoFrame(String url, FileDescriptor fd, long offset, long length, ImageView imageView) {
    if (released) {
      return;
    }
    // The cover is made visible at once on the calling thread; only the decoding is dispatched.
    imageView.setVisibility(View.VISIBLE);
    runInBackground(() -> showVideoFrame(url, fd, offset, length, imageView));
  }

  /**
   * Runs in the background because prepare() blocks until the media is ready. reset() returns a
   * used player to idle so that a new data source can be set. report() runs only after start()
   * succeeds. Any failure hands the work to retryVideo on the main thread.
   */
  private void prepareVideo(VideoViewHolder holder, AdCardItem.MediaSource source, Context context) {
    try {
      holder.player.setOnPreparedListener(mp -> setupPlayerInfo(holder, mp));

      holder.player.reset();
      holder.player.setDataSource(source.fd, source.offset, source.length);
      holder.player.prepare();
      holder.player.start();

      source.report();
    } catch (Exception e) {
      e.printStackTrace();
      runOnMainThread(() -> retryVideo(holder, context, source));
    }
  }

  /**
   * Runs on the main thread because initPlayer replaces the holder's TextureView. The new player
   * is already idle, so startVideo sets its source without reset(). A second failure is only
   * printed, and no further retry follows.
   */
  private void retryVideo(VideoViewHolder holder, Context context, AdCardItem.MediaSource source) {
    holder.initPlayer(context);
    runInBackground(() -> {
      startVideo(holder, source);
    });
  }

  /**
   * Resumes a player that already holds the video; errors from an unprepared or released player
   * are printed and otherwise ignored.
   */
  private static void startPlayer(VideoViewHolder holder) {
    try {
      holder.player.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs as the prepared listener: the cover is hidden once the first video frame renders, and
   * looping is turned on again.
   */
  private void setupPlayerInfo(VideoViewHolder holder, MediaPlayer mp) {
    mp.setOnInfoListener((mp1, what, extra) -> onInfoWithCover(holder, mp1, what, extra));
    mp.setLooping(true);
  }

  private boolean onInfoWithCover(VideoViewHolder holder, MediaPlayer mp, int what, int extra) {
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      runOnMainThread(() -> hideCover(holder));
    }
    // Returning true marks every info event as handled.
    return true;
  }

  /**
   * Counterpart of setupPlayerInfo for the player that retryVideo recreates.
   */
  private void setupPlayerAfterPrepare(VideoViewHolder holder, MediaPlayer mp) {
    mp.setOnInfoListener((mp1, what, extra) -> onInfoAfterPrepare(holder, mp1, what, extra));
    mp.setLooping(true);
  }

  private static void hideCover(VideoViewHolder holder) {
    holder.cover.setVisibility(View.GONE);
  }

  private boolean onInfoAfterPrepare(VideoViewHolder holder, MediaPlayer mp, int what, int extra) {
    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
      runOnMainThread(() -> hideCoverAfterPrepare(holder));
    }
    return true;
  }

  private static void hideCoverAfterPrepare(VideoViewHolder holder) {
    holder.cover.setVisibility(View.GONE);
  }

  /**
   * The listener is set outside the try, before prepare(), so it is in place when preparation
   * completes; report() runs only after start() succeeds.
   */
  private void startVideo(VideoViewHolder holder, AdCardItem.MediaSource source) {
    holder.player.setOnPreparedListener(mp -> setupPlayerAfterPrepare(holder, mp));
    try {
      holder.player.setDataSource(source.fd, source.offset, source.length);
      holder.player.prepare();
      holder.player.start();

      source.report();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public interface OnItemActionListener {
    void onItemClick(BaseViewHolder holder, AdCardItem item, int position);
  }

  /**
   * An inner class, not a static one, so click handling reads the adapter's current items and
   * listener. defaultTextSize holds getTextSize() in pixels, which is why restoring it uses
   * COMPLEX_UNIT_PX.
   */
  public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public TextView goButton;
    public float defaultTextSize;
    public AdCardItem boundItem;

    public BaseViewHolder(@NonNull View itemView) {
      super(itemView);
      goButton = itemView.findViewById(R.id.tvGo);
      defaultTextSize = goButton.getTextSize();
      goButton.setOnClickListener(v -> {
        // getAdapterPosition() gives -1 (NO_POSITION) while the holder's position is pending or
        // after removal, so such clicks are ignored.
        int pos = getAdapterPosition();
        if (pos < 0 || pos >= items.size()) {
          return;
        }
        // The listener must be set through setListener before the first click.
        listener.onItemClick(this, items.get(pos), pos);
      });
    }
  }

  private void runIfNotReleased(Runnable runnable) {
    if (released) {
      return;
    }
    runnable.run();
  }

  /**
   * On the main thread the task runs at once. From any other thread it is posted, and released is
   * checked again when the post runs, because release() may be called in between. For example, a
   * download result that arrives just before release() is dropped when its post comes up.
   */
  private void runOnMainThread(Runnable runnable) {
    if (released) {
      return;
    }
    if (Looper.myLooper() != Looper.getMainLooper()) {
      mainHandler.post(() -> runIfNotReleased(runnable));
    } else {
      runnable.run();
    }
  }

  /**
   * The task is handed to SdkThreads.dispatch, wrapped so that it is skipped if release() has been
   * called by the time it runs.
   */
  private void runInBackground(Runnable runnable) {
    if (released) {
      return;
    }
    SdkThreads.dispatch(() -> runIfAlive(runnable));
  }

  private void runIfAlive(Runnable runnable) {
    if (released) {
      return;
    }
    runnable.run();
  }

  private class ImageViewHolder extends BaseViewHolder {
    public ImageView cover;
    public TextView title;
    public TextView content;
    public FrameLayout frameLayout;
    public ProgressBar progressBar;

    public ImageViewHolder(@NonNull View itemView) {
      super(itemView);
      cover = itemView.findViewById(R.id.ivImage);
      title = itemView.findViewById(R.id.tvTitle);
      content = itemView.findViewById(R.id.tvContent);
      frameLayout = itemView.findViewById(R.id.textureViewLayout);
      progressBar = itemView.findViewById(R.id.progressBar);
    }
  }

  /**
   * Owns one MediaPlayer that draws onto a TextureView inside textureLayout. url records which
   * video that player holds, so an inline rebind of the same video resumes rather than reloads.
   */
  private class VideoViewHolder extends BaseViewHolder {
    public ImageView cover;
    public FrameLayout textureLayout;
    public TextView title;
    public TextView content;
    public MediaPlayer player;
    public String url = null;
    public ProgressBar progressBar;

    public VideoViewHolder(@NonNull View itemView) {
      super(itemView);
      Context context = itemView.getContext();
      cover = itemView.findViewById(R.id.ivImage);
      title = itemView.findViewById(R.id.tvTitle);
      content = itemView.findViewById(R.id.tvContent);
      textureLayout = itemView.findViewById(R.id.textureViewLayout);
      progressBar = itemView.findViewById(R.id.progressBar);
      initPlayer(context);
    }

    /**
     * Links the TextureView's lifecycle to the player: each new texture is wrapped in a Surface
     * and set as the player's output, after any earlier Surface is released.
     */
    private class SurfaceCallback implements TextureView.SurfaceTextureListener {
      private Surface surface;

      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (surface != null) {
          surface.release();
        }
        surface = new Surface(texture);
        try {
          // releasePlayer() leaves player null, so a new one is built before the surface is
          // attached.
          if (player == null) {
            initPlayer(itemView.getContext());
          }
          player.setSurface(surface);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture.
        if (this.surface != null) {
          this.surface.release();
          this.surface = null;
        }
        return true;
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {
      }
    }

    /**
     * Replaces both the player and its TextureView. The old player is released first. The old
     * TextureView is removed, and the new one's SurfaceCallback attaches the new player once its
     * texture is ready. It touches views, so it must run on the main thread.
     */
    public void initPlayer(Context context) {
      releasePlayer();

      player = new MediaPlayer();
      player.setLooping(true);
      player.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));

      textureLayout.removeAllViews();
      TextureView textureView = new TextureView(context);
      textureView.setSurfaceTextureListener(new SurfaceCallback());
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      );
      textureLayout.addView(textureView, lp);
    }

    /**
     * Stops only a playing player, then resets and releases it. Exceptions, such as those from an
     * illegal player state, are swallowed so that release() can move on to the next holder.
     * Afterwards player is null.
     */
    private void releasePlayer() {
      try {
        if (player != null) {
          if (player.isPlaying()) {
            player.stop();
          }
          player.reset();
          player.release();
          player = null;
        }
      } catch (Exception e) {
      }
    }

    /**
     * Returning false reports the error as unhandled, so MediaPlayer goes on to its
     * OnCompletionListener; this class sets none.
     */
    private static boolean onPlayerError(MediaPlayer mp, int what, int extra) {
      return false;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }
}
