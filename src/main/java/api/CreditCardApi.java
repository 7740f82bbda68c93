/*
 * Sends a card to Stripe with the publishable key set at startup and turns the returned token into
 * a CreditCardTokenModel. The model is appended to the current user's stored cards before the
 * listener hears of it. Stripe's errors and exceptions thrown while starting the request both
 * reach the listener's failure as a FailureModel that carries the message.
 */
package api;

import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.List;

import models.CreditCardTokenModel;
import models.FailureModel;

/**
 * Turns a card into a Stripe token and keeps it with the current user's cards.
 */
public class CreditCardApi {
    /** Stripe's publishable key, from the settings. */
    public static String sPublishableKey;

    public interface OnTokenListener {
        void success(CreditCardTokenModel token);

        void failure(FailureModel error);
    }

    /**
     * On success the token's card is appended to the user's stored cards before the listener is
     * told.
     */
    public static void retrieveTokenFor(Card card, final OnTokenListener listener) {
        try {
            new Stripe(sPublishableKey).createToken(card, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    Card tokenCard = token.getCard();
                    // The model is given only the token id and the card's fingerprint, brand, last
                    // four digits and expiry.
                    CreditCardTokenModel model = new CreditCardTokenModel().setTokenId(token.getId());
                    model.setFingerprint(tokenCard.getFingerprint());
                    model.setBrand(tokenCard.getType());
                    model.setLastFourDigits(tokenCard.getLast4());
                    model.setExpiryMonth(tokenCard.getExpMonth());
                    model.setExpiryYear(tokenCard.getExpYear());
                    // The list is read, appended to and written back through setCreditCards, so
                    // the user object holds the new list.
                    List<CreditCardTokenModel> cards = UserApi.getUser().getCreditCards();
                    cards.add(model);
                    UserApi.getUser().setCreditCards(cards);
                    listener.success(model);
                }

                @Override
                public void onError(Exception error) {
                    listener.failure(new FailureModel().setMessage(error.getMessage()));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while creating the Stripe client or starting the request reach
            // failure, just like the asynchronous errors.
            listener.failure(new FailureModel().setMessage(e.getMessage()));
        }
    }
}
