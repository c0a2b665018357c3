/*
 * Shows the ad-card dialog through AdManagerFactory.tryShowAd with the config bundled in the app,
 * and checks the title, the card count, the weight order and that tapping a card's button starts a
 * view intent for that card's link. The server is started lazily over an empty folder and closed
 * after each test.
 */
package ad.card3

import ad.card2.NativeAdCardDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixtafen.ad.card.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.close
import standin.startStandIn
import standin.waitUntil

@RunWith(RobolectricTestRunner::class)
class AdCardTest {
    @get:Rule val tmp = TemporaryFolder()
    // An empty server: the cloud config fails, so the shipped asset config is what shows.
    private val server by lazy { startStandIn(tmp.newFolder()) }
    /**
     * A new resumed activity per test instance to host the dialog.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @After
    fun tearDown() = server.close()

    @Test
    fun shippedConfigShowsCardsByWeightAndAClickOpensTheCardLink() {
        // Reading the lazy property starts the server before the ad is asked for.
        server
        AdManagerFactory.tryShowAd(activity)
        // The dialog shows asynchronously, so the test polls for it.
        waitUntil { ShadowDialog.getLatestDialog() is NativeAdCardDialog }
        val dialog = ShadowDialog.getLatestDialog() as NativeAdCardDialog
        dialog.onWindowFocusChanged(true)
        assertEquals("More apps", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        val pager = dialog.findViewById<ViewPager2>(R.id.viewPager)
        // Both cards of the bundled config are in the pager.
        assertEquals(2, pager.adapter!!.itemCount)
        val list = pager.getChildAt(0) as RecyclerView
        // Measured and laid out by hand so the holders below exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // the heavier card comes first
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Paint by Number", first.findViewById<TextView>(R.id.tvTitle).text.toString())
        // Taps the second card's button; its link is the one expected below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.tvGo).performClick()
        val opened: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://app.adjust.com/abc?label=card", opened.dataString)
    }
}
