package ad.listener;

import ad.model.AdCardItem;

/**
 * Hears the ad card dialog: the dialog opening and closing, a card coming to the front, a card
 * clicked.
 */
public interface AdCardListener {
    void onAdShow(AdCardItem item);

    void onAdClick(AdCardItem item);

    void onClose();

    void onShow();
}
