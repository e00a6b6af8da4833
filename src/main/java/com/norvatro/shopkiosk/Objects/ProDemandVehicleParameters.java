/*
 * Holds vehicle-selection values as public strings; every field starts empty except the odometer
 * unit, which defaults to "mi".
 */
package com.norvatro.shopkiosk.Objects;

/**
 * Stores parameters to pass to ProDemand when selecting a vehicle
 */
public class ProDemandVehicleParameters {
    public String Uri;
    public String Year;
    public String Make;
    public String Model;
    public String SubModel;
    public String OdometerUnit;

    public String Vin;
    public String AcesID;
    public String AcesEngineID;

    public ProDemandVehicleParameters() {
        Uri = "";
        Year = "";
        Make = "";
        Model = "";
        SubModel = "";
        OdometerUnit = "mi";

        Vin = "";
        AcesID = "";
        AcesEngineID = "";
    }
}
