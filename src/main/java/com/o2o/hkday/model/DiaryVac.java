/*
 * Holds one vaccine record as six strings: id, brand, description, dosage, period and note. The
 * constructor sets each through its setter and every field can be replaced afterwards. Nothing is
 * parsed or checked, so dosage and period stay free text.
 */
package com.o2o.hkday.model;

public class DiaryVac {
    private String vac_id;
    private String brand;
    private String descripition;
    private String dosage;
    private String period;
    private String note;
    /**
     * vacid comes first in the argument list but is assigned last; the order of the setter calls
     * has no effect, since each touches a different field.
     */
    public DiaryVac(String vacid,String brand,String des,String dosage,String period,String note){

        setBrand(brand);
        setDescripition(des);
        setDosage(dosage);
        setPeriod(period);
        setNote(note);
        setVac_id(vacid);
    }

    public String getVac_id() {
        return vac_id;
    }

    public void setVac_id(String vac_id) {
        this.vac_id = vac_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getDescripition() {
        return descripition;
    }

    public void setDescripition(String descripition) {
        this.descripition = descripition;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
