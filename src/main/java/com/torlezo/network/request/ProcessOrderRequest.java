/*
 * Collects the data for placing an order: vehicle, trip plan, passenger and extra passengers,
 * invoice, card, campaign, discounts, extra services and a road charge. Screens fill it through
 * setters, and a few setters derive more than one field, such as the vehicle setter, which copies
 * the type id and price out of the Vehicle. The campaign id is stored as a String and turned back
 * into an int on read. The four fields marked with Gson's @Expose annotation hold the app-side
 * objects, while the other fields hold the plain values.
 */
package com.torlezo.network.request;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.torlezo.network.model.Campaign;
import com.torlezo.network.model.ExtraService;
import com.torlezo.network.model.FreeService;
import com.torlezo.network.model.OtherPassenger;
import com.torlezo.network.model.RoadCharge;
import com.torlezo.network.model.SelectedExtraService;
import com.torlezo.network.model.TripPlan;
import com.torlezo.network.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class ProcessOrderRequest  extends BaseRequest {

    private int VehicleTypeId;
    private int CustomerId;
    private TripPlan TripPlan;
    private String PassengerName;
    private String PassengerIdNumber;
    private int PassengerGender;
    private String PassengerPhone;
    private String PassengerEmail;
    private int LangCode;
    private double TotalPrice;
    private double VehiclePrice;
    private String InvoiceName;
    private String InvoiceAddress;
    private String InvoiceTaxNo;
    private String InvoiceTaxOffice;
    private boolean IsInvoiceCorporate;
    private String CreditCardName;
    private String CreditCardNo;
    private String CreditCardExpMonth;
    private String CreditCardExpYear;
    private String Cvv;
    /**
     * Stored as text and written only by setCampaignId in this class; getCampaignId turns it back
     * into an int, and an unset value reads as 0.
     */
    private String CampaignId;
    private double VehiclePriceDiscount;
    /**
     * Set only together with selectedExtraServicesList, by setSelectedExtraServices, so the two
     * lists are updated at the same moment.
     */
    private List<SelectedExtraService> SelectedExtraServices;
    /**
     * Although this is a list, setSelectedRoadCharge puts at most one entry in it, and
     * getSelectedRoadCharge reads only the first.
     */
    private List<RoadCharge> SelectedRoadCharges;
    /**
     * Starts at 0 and has no setter in this class.
     */
    private int SalesChannel = 0;
    private double ReservationVehiclePriceDiscount;
    private double ReservationReturnVehiclePriceDiscount;
    private int PaymentType;
    private String ReturnSourceLongAddress;
    private String FlightCode;
    private List<OtherPassenger> OtherPassengers;
    private String SourceLongAddress;

    @Expose
    private List<ExtraService> selectedExtraServicesList;
    @Expose
    private Vehicle selectedVehicle;
    @Expose
    private Campaign selectedCampaign;
    @Expose
    private List<FreeService> freeServices;
    private boolean IsCorporateUse;


    public void setCorporateUse(boolean corporateUse) {
        IsCorporateUse = corporateUse;
    }

    public int getLangCode() {
        return LangCode;
    }

    public void setPaymentType(int paymentType) {
        PaymentType = paymentType;
    }

    public void setLangCode(int langCode){
        this.LangCode = langCode;
    }

    public void setFreeServices(List<FreeService> freeServices) {
        this.freeServices = freeServices;
    }

    public List<FreeService> getFreeServices() {
        return freeServices;
    }

    public void setSelectedCampaign(Campaign selectedCampaign) {
        this.selectedCampaign = selectedCampaign;
    }

    public Campaign getSelectedCampaign() {
        return selectedCampaign;
    }

    public void setReservationVehiclePriceDiscount(double discount){
        ReservationVehiclePriceDiscount = discount;
    }

    public void setReservationReturnVehiclePriceDiscount(double discount){
        ReservationReturnVehiclePriceDiscount = discount;
    }

    public void setReturnSourceLongAddress(String address){
        ReturnSourceLongAddress = address;
    }

    public TripPlan getTripPlan() {
        return TripPlan;
    }

    public String getPassengerName() {
        return PassengerName;
    }

    public int getPassengerGender() { return PassengerGender; }

    public String getPassengerIdNumber() {
        return PassengerIdNumber;
    }

    public String getPassengerEmail() {
        return PassengerEmail;
    }

    public String getPassengerPhone() {
        return PassengerPhone;
    }

    public double getTotalPrice() {
        return TotalPrice;
    }

    public double getVehiclePriceDiscount() {
        return VehiclePriceDiscount;
    }

    /**
     * Null or empty text gives 0. Otherwise the text is parsed, so setCampaignId(15) stores "15"
     * and this returns 15. Text that is not a whole number makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getCampaignId() {
        if (TextUtils.isEmpty(CampaignId)) {
            return 0;
        }
        return Integer.parseInt(CampaignId);
    }

    public String getSourceLongAddress() {
        return SourceLongAddress;
    }

    public double getVehiclePrice() {
        return VehiclePrice;
    }

    public void setCustomerId(int customerId){
        this.CustomerId = customerId;
    }

    public void setTripPlan(TripPlan tripPlan){
        this.TripPlan = tripPlan;
    }

    /**
     * vehicle must not be null, because its getters are called first. The type id and price are
     * copied as values at call time, so VehiclePrice keeps the price from this call even if the
     * Vehicle object changes later.
     */
    public void setSelectedVehicle(Vehicle vehicle){
        this.VehicleTypeId = vehicle.getVehicleTypeId();
        this.VehiclePrice = vehicle.getVehiclePrice();
        this.selectedVehicle = vehicle;
    }

    public Vehicle getSelectedVehicle() {
        return selectedVehicle;
    }

    /**
     * Returns null when no list is set or the list is empty. Otherwise it builds a new list of
     * only the entries whose price is not exactly 0, so it can come back empty. For example,
     * prices 0, 12.5 and 0 give a list with one service.
     */
    public List<ExtraService> getSelectedPaidServices(){
        if (selectedExtraServicesList == null || selectedExtraServicesList.isEmpty()){
            return null;
        }
        List<ExtraService> paidServices = new ArrayList<>();
        for (ExtraService extraService : selectedExtraServicesList){
            if (extraService.getPrice() != 0){
                paidServices.add(extraService);
            }
        }
        return paidServices;
    }

    /**
     * Returns null when the list was never set or is empty, for example after
     * setSelectedRoadCharge(null). Otherwise it returns the first entry.
     */
    public RoadCharge getSelectedRoadCharge(){

        if (SelectedRoadCharges == null || SelectedRoadCharges.isEmpty()){
            return null;
        }
        return SelectedRoadCharges.get(0);
    }

    /**
     * Both lists are stored as given, with no check that they match.
     */
    public void setSelectedExtraServices(List<ExtraService> selectedExtraServices, List<SelectedExtraService> services){
        this.selectedExtraServicesList = selectedExtraServices;
        this.SelectedExtraServices = services;
    }

    /**
     * Always starts a new list, so the last call wins. A null charge leaves the list empty rather
     * than null, and getSelectedRoadCharge then returns null.
     */
    public void setSelectedRoadCharge(RoadCharge roadCharge){
        this.SelectedRoadCharges = new ArrayList<>();
        if (roadCharge != null){
            this.SelectedRoadCharges.add(roadCharge);
        }
    }


    public void setSourceLongAddress(String sourceLongAddress) {
        SourceLongAddress = sourceLongAddress;
    }

    public void setFlightCode(String flightCode) {
        FlightCode = flightCode;
    }

    public void setPassengerName(String passengerName) {
        PassengerName = passengerName;
    }

    public void setPassengerPhone(String passengerPhone) {
        PassengerPhone = passengerPhone;
    }

    public void setPassengerEmail(String passengerEmail) {
        PassengerEmail = passengerEmail;
    }

    public void setTotalPrice(double totalPrice) {
        TotalPrice = totalPrice;
    }

    public void setInvoiceName(String invoiceName) {
        InvoiceName = invoiceName;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        InvoiceAddress = invoiceAddress;
    }

    public void setInvoiceTaxNo(String invoiceTaxNo) {
        InvoiceTaxNo = invoiceTaxNo;
    }

    public void setInvoiceTaxOffice(String invoiceTaxOffice) {
        InvoiceTaxOffice = invoiceTaxOffice;
    }

    public void setInvoiceCorporate(boolean invoiceCorporate) {
        IsInvoiceCorporate = invoiceCorporate;
    }

    public void setCreditCardName(String creditCardName) {
        CreditCardName = creditCardName;
    }

    public void setCreditCardNo(String creditCardNo) {
        CreditCardNo = creditCardNo;
    }

    /**
     * The expiry month and year are set in one call and kept as text.
     */
    public void setValidThru(String month, String year){
        CreditCardExpMonth = month;
        CreditCardExpYear = year;
    }

    public void setCvv(String cvv) {
        Cvv = cvv;
    }

    /**
     * The int is turned into its decimal text. 0 is stored as "0", which getCampaignId reads back
     * as 0, the same as an unset id.
     */
    public void setCampaignId(int campaignId){
        this.CampaignId = "" + campaignId;
    }

    public void setVehiclePriceDiscount(double price){

        this.VehiclePriceDiscount = price;
    }

    public void setPassengerGender(int passengerGender) { PassengerGender = passengerGender; }

    public void setPassengerIdNumber(String passengerIdNumber) {
        PassengerIdNumber = passengerIdNumber;
    }

    public void setOtherPassengers(List<OtherPassenger> passengers){
        this.OtherPassengers = passengers;
    }

    public List<OtherPassenger> getOtherPassengers(){
        return this.OtherPassengers;
    }
}
