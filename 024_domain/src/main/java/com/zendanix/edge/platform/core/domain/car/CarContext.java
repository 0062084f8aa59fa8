package com.zendanix.edge.platform.core.domain.car;

import com.zendanix.edge.platform.core.domain.AbstractSearchContext;
import com.zendanix.edge.platform.core.domain.air.RoundTripContext;

import java.util.Calendar;
import java.util.Date;

/**
 * Holds the pickup and drop-off details of a car search. merge fills these from an air round trip.
 */
public class CarContext extends AbstractSearchContext {

    /** the pickup city for this car context */
    private String puCity;

    /** the pickup date for this car context */
    private Date puDate;

    /** the drop-off city for this car context */
    private String doCity;

    /** the drop-off date for this car context */
    private Date doDate;

    /** the car rental context type */
    private CarType carType;

    public String getPuCity() {
        return puCity;
    }

    public void setPuCity(String puCity) {
        this.puCity = puCity;
    }

    public Date getPuDate() {
        return puDate;
    }

    public void setPuDate(Date puDate) {
        this.puDate = puDate;
    }

    public String getDoCity() {
        return doCity;
    }

    public void setDoCity(String doCity) {
        this.doCity = doCity;
    }

    public Date getDoDate() {
        return doDate;
    }

    public void setDoDate(Date doDate) {
        this.doDate = doDate;
    }

    public CarType getCarType() {
        return carType;
    }

    public void setCarType(CarType carType) {
        this.carType = carType;
    }

    /**
     * Merges air context (flight context)
     * 
     * @param roundTripContext currently selected open segments in flight
     * @param doDate initial drop off date while initiating a transaction the car-driven way
     * @param puDate initial pick up date while initiating a transaction the car-driven way
     */
    public void merge(RoundTripContext roundTripContext, Date doDate, Date puDate) {
        // rTripCal supplies the calendar day, and carCal keeps the time of day of the given car
        // date.
        Calendar rTripCal = Calendar.getInstance();
        Calendar carCal = Calendar.getInstance();

        // The pickup city comes from the air arrival city. The drop-off city is not touched here.
        setPuCity(roundTripContext.getArrCity());

        // Drop off date given: keeps its time of day and takes the day of the air return date
        if (doDate != null) {
            // Calendar.setTime throws NullPointerException on null, so the return date must be set
            // whenever doDate is given.
            rTripCal.setTime(roundTripContext.getRetDate());
            carCal.setTime(doDate);
            // set(year, month, day) replaces only the date fields; hour, minute, second and
            // millisecond stay from doDate. A 10:30 drop-off merged with a return on day 14 gives
            // 10:30 on day 14 of the return month and year.
            carCal.set(rTripCal.get(Calendar.YEAR), rTripCal.get(Calendar.MONTH), rTripCal.get(Calendar.DATE));
            setDoDate(carCal.getTime());
        }
        // otherwise uses the air return date
        else {
            setDoDate(roundTripContext.getRetDate());
        }

        // Pick up date given: keeps its time of day and takes the day of the air departure date
        if (puDate != null) {
            // Both calendars are reset by setTime before use, so the drop-off step leaves nothing
            // behind that affects this step.
            rTripCal.setTime(roundTripContext.getDepDate());
            carCal.setTime(puDate);
            carCal.set(rTripCal.get(Calendar.YEAR), rTripCal.get(Calendar.MONTH), rTripCal.get(Calendar.DATE));
            setPuDate(carCal.getTime());
        }
        // otherwise uses the air departure date
        else {
            setPuDate(roundTripContext.getDepDate());
        }
    }
}
