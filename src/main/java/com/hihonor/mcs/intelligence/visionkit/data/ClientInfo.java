/*
 * Identifies one client of the vision service by a random UUID, its process id, package name and
 * business name, and passes it between processes as a Parcelable. equals and hashCode use only the
 * UUID, so two instances built from identical pid, package and business values are still unequal.
 * A copy restored from a parcel keeps the UUID and therefore equals its source. The parcel
 * constructor, readFromParcel and writeToParcel all use the same field order and must stay in
 * step.
 */
package com.hihonor.mcs.intelligence.visionkit.data;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.hihonor.mcs.intelligence.visionkit.log.VisionLog;

import java.util.UUID;

/**
 * 客户端信息
 *
 */
@Keep
public class ClientInfo implements Parcelable {
    /**
     * 定义的Parcelable的描述符
     */
    public static final Creator<ClientInfo> CREATOR = new Creator<ClientInfo>() {
        @Override
        public ClientInfo createFromParcel(Parcel source) {
            return new ClientInfo(source);
        }

        @Override
        public ClientInfo[] newArray(int size) {
            return new ClientInfo[size];
        }
    };

    private static final String TAG = "ClientInfo";
    private String clientId;
    private int processId;
    private String packageName;
    private String businessName;

    /**
     * the constructor of ClientInfo
     *
     * @param processId processId
     * @param packageName packageName
     * @param businessName businessName
     */
    public ClientInfo(int processId, String packageName, String businessName) {
        // Each call to this constructor draws a fresh UUID, and that UUID is the object's identity
        // for equality and hashing.
        this.clientId = UUID.randomUUID().toString();
        this.processId = processId;
        this.packageName = packageName;
        this.businessName = businessName;
        // The log line contains the full toString output, including package and business name.
        VisionLog.info(TAG, "clientInfo is " + toString());
    }

    /**
     * Used by CREATOR; it restores the fields in write order and keeps the sender's clientId.
     */
    public ClientInfo(Parcel parcel) {
        this.clientId = parcel.readString();
        this.processId = parcel.readInt();
        this.packageName = parcel.readString();
        this.businessName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ClientInfo)) {
            return false;
        }
        ClientInfo clientInfo = (ClientInfo) o;
        // Comparison uses the client id alone; processId, packageName and businessName are
        // ignored.
        return getClientId().equals(clientInfo.getClientId());
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getProcessId() {
        return processId;
    }

    @Override
    public int hashCode() {
        return getClientId().hashCode();
    }

    /**
     * read info from parcel
     *
     * @param parcel parcel
     */
    public void readFromParcel(Parcel parcel) {
        this.clientId = parcel.readString();
        this.processId = parcel.readInt();
        this.packageName = parcel.readString();
        this.businessName = parcel.readString();
    }

    @Override
    public String toString() {
        return "ClientInfo{" +
                "clientId='" + clientId + '\'' +
                ", processId=" + processId +
                ", packageName='" + packageName + '\'' +
                ", businessName='" + businessName + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(clientId);
        dest.writeInt(processId);
        dest.writeString(packageName);
        dest.writeString(businessName);
    }
}
