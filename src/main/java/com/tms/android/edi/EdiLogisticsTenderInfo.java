package com.tms.android.edi;

import android.content.Context;
import android.util.Log;

import com.github.kevinsawicki.http.HttpRequest;
import com.tms.android.io.TmsHttpRequest;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.DataFormatter;
import com.tms.android.lib.Util;
import com.tms.android.models.RowMovement;
import com.tms.android.parsers.EdiLogisticsTenderInfoParser;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * What the server says about the next EDI load tender (204) for a movement and carrier: its
 * purpose, the respond-by date, whether it goes out automatically, and an error when no tender
 * is needed.
 */
public class EdiLogisticsTenderInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = -5177063125548810772L;

    /**
     * Purpose descriptions; the manual tender screen shows them and sends them back as they are.
     */
    public static final String PURPOSE_ORIGINAL = "Original";
    public static final String PURPOSE_CHANGE = "Change";
    public static final String PURPOSE_CANCEL = "Cancel";

    private boolean mAutoSendTender;
    private boolean mSendsCarrierPay;
    private Date mMustRespondByDate;
    private String mPurposeDescr;
    private String mError;

    /**
     * Asks the server for the next tender of the movement to the carrier. Blocks on the network,
     * so it runs off the main thread. Returns null when the server cannot be asked or answers
     * with an error code or nothing.
     */
    public static EdiLogisticsTenderInfo getNextTenderInfo(Context context, RowMovement move, String carrierId) {
        try {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("carrierId", carrierId);
            HttpRequest request = TmsHttpRequest.get(context,
                    "/carrierDispatch/logisticsTender/nextTenderInfo/" + move.getString("id"), params);
            if (request.code() >= 400 || request.isBodyEmpty()) {
                Log.e(Util.getTag(context), "getNextTenderInfo: HTTP " + request.code() + " or empty reply for movement [" + move.getString("id") + "]");
                return null;
            }
            List<EdiLogisticsTenderInfo> infos = new EdiLogisticsTenderInfoParser().parseDataSet(request.body());
            return infos.isEmpty() ? null : infos.get(0);
        } catch (HttpRequest.HttpRequestException e) {
            Log.e(Util.getTag(context), "getNextTenderInfo: unable to get tender information", e);
            return null;
        }
    }

    /**
     * The tail of /carrierDispatch/logisticsTender/sendNonCancelTender/ and /sendCancelTender/:
     * the movement id, then the carrier (the movement's override_payee_id), the purpose, the
     * respond-by date when known, whether carrier pay is sent and whether the tender went out
     * without the user reviewing it. Further parameters can be appended with "&amp;".
     */
    public String getAutoSendQueryString(RowMovement move, String purpose, boolean autoSend) {
        StringBuilder sb = new StringBuilder();
        sb.append(encode(move.getString("id")));
        sb.append("?carrierId=").append(encode(move.getString("override_payee_id")));
        sb.append("&purpose=").append(encode(purpose));
        if (mMustRespondByDate != null) {
            sb.append("&mustRespondByDate=").append(encode(DataFormatter.dateXmlConvert(mMustRespondByDate)));
        }
        sb.append("&sendsCarrierPay=").append(mSendsCarrierPay);
        sb.append("&autoSend=").append(autoSend);
        return sb.toString();
    }

    /**
     * A null value gives "".
     */
    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to URL-encode [" + value + "]", e);
            return value;
        }
    }

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        this.mError = error;
    }

    public boolean isAutoSendTender() {
        return mAutoSendTender;
    }

    public void setAutoSendTender(boolean autoSendTender) {
        this.mAutoSendTender = autoSendTender;
    }

    public void setSendsCarrierPay(boolean sendsCarrierPay) {
        this.mSendsCarrierPay = sendsCarrierPay;
    }

    public String getPurposeDescr() {
        return mPurposeDescr;
    }

    public void setPurposeDescr(String purposeDescr) {
        this.mPurposeDescr = purposeDescr;
    }

    public Date getMustRespondByDate() {
        return mMustRespondByDate;
    }

    public void setMustRespondByDate(Date mustRespondByDate) {
        this.mMustRespondByDate = mustRespondByDate;
    }

    /**
     * Takes the server's yyyyMMddHHmmss form; an empty or unreadable value clears the date.
     */
    public void setMustRespondByDate(String mustRespondByDate) {
        this.mMustRespondByDate = DataFormatter.getInstance().dateConvert(mustRespondByDate);
    }

    /**
     * Returns null if cloning fails.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(Util.getTag(ContextWrapper.CONTEXT), "Unable to clone tender information.");
            return null;
        }
    }
}
