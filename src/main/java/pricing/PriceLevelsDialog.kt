package pricing

/** The delivery terms dialog, under the name the cart opens it by. */
typealias PriceLevelsDialog = DeliveryTermsDialog
