/*
 * Holds the result of reading a disability certificate (success flag, patient box, checkboxes,
 * dates, intention, insured person type, patient fields and form type) and carries it through
 * Android Parcels. A secondary constructor takes the three enums as plain Ints, maps them through
 * the private converters in the companion and also sets an optional debug bitmap. writeToParcel
 * and Creator.createFromParcel must keep the same field order, because a Parcel is read back in
 * sequence. Lists are stored as a count followed by their items, and enums are stored by name.
 */
package io.gallero.dcscanner.model

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class DisabilityCertificateRecognizerResultInfo(
    @JvmField val recognitionSuccessful: Boolean,
    @JvmField val patientInfoBox: DisabilityCertificateInfoBox,
    @JvmField val checkboxes: List<DisabilityCertificateInfoBox>,
    @JvmField val dates: List<DateRecord>,
    @JvmField val intention: DisabilityCertificateIntention,
    @JvmField val insuredPersonType: DisabilityCertificateInsuredPersonType,
    @JvmField val patientInfoFields: List<DCPatientInfoField>,
    @JvmField val dcFormType: DCFormType
) : Parcelable {
    /**
     * Not part of the Parcel form: only the secondary constructor sets it, so instances rebuilt by
     * Creator have it null.
     */
    @JvmField
    var debugImage: Bitmap? = null

    /**
     * Takes intention, insured person type and form type as Ints. For example, intention 1 maps to
     * CertificateIntentionInsuranceCompany, and an out-of-range value such as 7 maps to the
     * Unknown constant.
     */
    constructor(
        recognitionSuccessful: Boolean,
        patientInfoBox: DisabilityCertificateInfoBox,
        checkboxes: List<DisabilityCertificateInfoBox>,
        dates: List<DateRecord>,
        intention: Int,
        insuredPersonType: Int,
        patientInfoFields: List<DCPatientInfoField>,
        dcFormType: Int,
        debugImage: Bitmap?
    ) : this(
        recognitionSuccessful,
        patientInfoBox,
        checkboxes,
        dates,
        intention.intentionFromInt,
        insuredPersonType.insuredPersonTypeFromInt,
        patientInfoFields,
        dcFormType.dcFormTypeFromInt
    ) {
        this.debugImage = debugImage
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The Boolean is stored as an Int, 1 or 0, and the reader treats any non-zero value as
        // true.
        parcel.writeInt(if (recognitionSuccessful) 1 else 0)
        patientInfoBox.writeToParcel(parcel, 0)
        // Each list is written as its size followed by its items, so the reader knows how many
        // records to pull.
        parcel.writeInt(checkboxes.size)
        checkboxes.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeInt(dates.size)
        dates.forEach { it.writeToParcel(parcel, 0) }
        // Enums are written by name and read back with valueOf, which throws
        // IllegalArgumentException for a name the enum does not have.
        parcel.writeString(intention.name)
        parcel.writeString(insuredPersonType.name)
        parcel.writeInt(patientInfoFields.size)
        patientInfoFields.forEach { it.writeToParcel(parcel, 0) }
        parcel.writeString(dcFormType.name)
    }


    class Creator : Parcelable.Creator<DisabilityCertificateRecognizerResultInfo> {
        override fun createFromParcel(parcel: Parcel): DisabilityCertificateRecognizerResultInfo {
            val isSuccess = parcel.readInt() != 0
            val patientInfoBox = DisabilityCertificateInfoBox.CREATOR.createFromParcel(parcel)
            var checkBoxSize = parcel.readInt()
            val checkBoxes = mutableListOf<DisabilityCertificateInfoBox>()
            // Counts down from the stored size. For example, a size of 2 reads two boxes and
            // leaves the parcel at the dates count.
            while (checkBoxSize != 0) {
                checkBoxes.add(DisabilityCertificateInfoBox.CREATOR.createFromParcel(parcel))
                checkBoxSize--
            }
            var dateRecordSize = parcel.readInt()
            val dateRecords = mutableListOf<DateRecord>()
            while (dateRecordSize != 0) {
                dateRecords.add(DateRecord.CREATOR.createFromParcel(parcel))
                dateRecordSize--
            }
            // The writer always stores a non-null name here, so the !! only fails on a parcel that
            // writeToParcel did not produce.
            val intentionStr = parcel.readString()!!
            val intention = DisabilityCertificateIntention.valueOf(intentionStr)
            val insuredPersonStr = parcel.readString()!!
            val insuredPersonType = DisabilityCertificateInsuredPersonType.valueOf(insuredPersonStr)
            var patientInfoFieldsSize = parcel.readInt()
            val patientInfoFields = mutableListOf<DCPatientInfoField>()
            while (patientInfoFieldsSize != 0) {
                patientInfoFields.add(DCPatientInfoField.CREATOR.createFromParcel(parcel))
                patientInfoFieldsSize -= 1
            }
            val dcFormTypeStr = parcel.readString()!!
            val dcFormType = DCFormType.valueOf(dcFormTypeStr)
            return DisabilityCertificateRecognizerResultInfo(
                isSuccess,
                patientInfoBox,
                checkBoxes,
                dateRecords,
                intention,
                insuredPersonType,
                patientInfoFields,
                dcFormType
            )
        }

        /**
         * Required by Parcelable.Creator for typed arrays; every entry starts as null.
         */
        override fun newArray(size: Int): Array<DisabilityCertificateRecognizerResultInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DisabilityCertificateRecognizerResultInfo> = Creator()

        /**
         * Converters
         */
        private val Int.intentionFromInt
            get() =
                when (this) {
                    0 -> DisabilityCertificateIntention.CertificateIntentionEmployer
                    1 -> DisabilityCertificateIntention.CertificateIntentionInsuranceCompany
                    2 -> DisabilityCertificateIntention.CertificateIntentionInsuredPerson
                    else -> DisabilityCertificateIntention.CertificateIntentionUnknown
                }

        /**
         * Maps 0 to Adult and 1 to Child; every other value, including negatives, maps to Unknown.
         */
        private val Int.insuredPersonTypeFromInt
            get() =
                when (this) {
                    0 -> DisabilityCertificateInsuredPersonType.CertificateInsuredPersonTypeAdult
                    1 -> DisabilityCertificateInsuredPersonType.CertificateInsuredPersonTypeChild
                    else -> DisabilityCertificateInsuredPersonType.CertificateInsuredPersonTypeUnknown
                }

        private val Int.dcFormTypeFromInt
            get() =
                when (this) {
                    // Values 0 to 4 map to the listed forms in order, while 5 or -1 give
                    // DCFormType.Unknown.
                    0 -> DCFormType.Form_1a
                    1 -> DCFormType.Form_1b
                    2 -> DCFormType.Form_1c
                    3 -> DCFormType.Form_1d
                    4 -> DCFormType.Form_21a
                    else -> DCFormType.Unknown
                }
    }

}
