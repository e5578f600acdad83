package com.tencent.ocr.sdk.common;

/**
 * The card types the SDK can scan. BaseFragment switches on the ordinals, so the order is fixed.
 */
public enum OcrType {
    /**
     * Add new types at the end; inserting or reordering shifts the ordinals of all later types.
     */
    IDCardOCR_FRONT,
    IDCardOCR_BACK,
    BankCardOCR,
    BusinessCardOCR,
    VinOCR,
    DriverLicenseOCR_FRONT,
    DriverLicenseOCR_BACK,
    VehicleLicenseOCR_FRONT,
    VehicleLicenseOCR_BACK,
    LicensePlateOCR,
    COMMON_OCR,
    GENERAL_VIN,
    MLID_PASSPORT,
    IDCardOCR_HK03,
    IDCardOCR_HK18,
    Exit_Entry_HK_Macao_Card,
    HMT_RESIDENT_PERMIT_OCR
}
