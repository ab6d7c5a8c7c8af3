// Plain stand-in for the offers-wall SDK, not the SDK: only what waj.yjz.dtw.os calls or implements.
package client.offers.sdk.api.wall;

public interface OffersWallDialogListener {
}
