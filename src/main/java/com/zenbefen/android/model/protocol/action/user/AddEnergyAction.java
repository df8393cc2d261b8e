/*
 * Carries an energy change for the user together with purchase details. The constructor keeps all
 * four values as final fields but builds the action string from only the amount and the
 * transaction id. The product id and purchase token are reachable only through the fields, the
 * getters and the parcel. The Parcel constructor reads the fields after the base state in the
 * order writeToParcel writes them, so the two must change together.
 */
package com.zenbefen.android.model.protocol.action.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.protocol.HardwareMessage;

public class AddEnergyAction extends ServerAction {

    private final String productId;
    private final String transactionId;
    private final String purchaseToken;
    private final int energyAmount;

    /**
     * Shortcut with the amount -100, a null product id, the transaction id "homeScreen" and an
     * empty purchase token; the action string is then built from -100 and "homeScreen".
     */
    public static AddEnergyAction createHomeScreenWidgetRemoveEnergy() {
        return new AddEnergyAction(-100, null, "homeScreen", "");
    }

    public AddEnergyAction(int energyAmount, String productId, String transactionId, String purchaseToken) {
        super((byte) 37);
        this.energyAmount = energyAmount;
        this.productId = productId;
        this.transactionId = transactionId;
        this.purchaseToken = purchaseToken;

        setActionString(HardwareMessage.create(energyAmount, transactionId));
    }

    /**
     * The order must mirror writeToParcel: productId, transactionId, purchaseToken, energyAmount;
     * any other order would shift the strings and misread the int.
     */
    private AddEnergyAction(Parcel in) {
        super(in);
        this.productId = in.readString();
        this.transactionId = in.readString();
        this.purchaseToken = in.readString();
        this.energyAmount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(productId);
        out.writeString(transactionId);
        out.writeString(purchaseToken);
        out.writeInt(energyAmount);
    }

    public int getEnergyAmount() {
        return energyAmount;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public static final Parcelable.Creator<AddEnergyAction> CREATOR
            = new Parcelable.Creator<AddEnergyAction>() {
        public AddEnergyAction createFromParcel(Parcel in) {
            return new AddEnergyAction(in);
        }

        public AddEnergyAction[] newArray(int size) {
            return new AddEnergyAction[size];
        }
    };

}
