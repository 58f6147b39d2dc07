/*
 * Carries an authorization result code, an optional description and an optional auth code between
 * Android components as a Parcelable.
 */
package com.valrotec.michat_authorization.bean

import android.os.Parcel
import android.os.Parcelable

data class AuthResult(
        val code: Int,
        val description: String?,
        val authCode: String? = null
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = AuthResultCreator()
    }

    /**
     * Fields are written in the same order createFromParcel reads them: code, then description,
     * then authCode. Reordering either side would shift the values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(description)
        parcel.writeString(authCode)
    }

    override fun describeContents(): Int {
        return 0
    }

    class AuthResultCreator : Parcelable.Creator<AuthResult> {
        override fun createFromParcel(parcel: Parcel) = AuthResult(parcel.readInt(), parcel.readString(), parcel.readString())

        override fun newArray(size: Int): Array<AuthResult?> = arrayOfNulls(size)

    }
}
