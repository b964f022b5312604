/*
 * Holds one promotion as raw strings, filled through setters and read by the rest of the package,
 * mostly straight from the fields. Only a few fields have getters. Nothing is parsed or checked
 * here, so dates, prices and the type code keep their source text, and any field that is never set
 * stays null.
 */
package com.syrivan.skitudelibrary.Promos;

/**
 * One promotion from the RTDATA promos table, with the name of its shop. The fields are
 * package-visible because the promos adapter and detail read them directly; tipo "0" means a
 * discount (descuento and precio are prices), any other value a plain slogan.
 */
public class PromosItem {

    String id;
    String id_shop;
    String titulo;
    String slogan;
    String descripcion;
    String condiciones;
    String fechainicio;
    /**
     * PromoDetail parses this with the pattern yyyy-MM-dd HH:mm:ss; text in another format goes to
     * DateAndTimeHelper as it is.
     */
    String fechafinal;
    /**
     * PromoDetail shows foto and falls back to foto2 when foto is null, empty or "null".
     */
    String foto;
    String foto2;
    String url;
    String precio;
    String descuento;
    String tipo;
    String status;
    /**
     * PromoDetail hides the coupon button when this is null, empty or "null", and likewise the web
     * button for url.
     */
    String url_coupon;
    String nomEstabliment;

    public void setId(String id) {
        this.id = id;
    }

    public String getId_shop() {
        return id_shop;
    }

    public void setId_shop(String id_shop) {
        this.id_shop = id_shop;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSlogan() {
        return slogan;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setCondiciones(String condiciones) {
        this.condiciones = condiciones;
    }

    public void setFechainicio(String fechainicio) {
        this.fechainicio = fechainicio;
    }

    public void setFechafinal(String fechafinal) {
        this.fechafinal = fechafinal;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public void setFoto2(String foto2) {
        this.foto2 = foto2;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUrl_coupon(String url_coupon) {
        this.url_coupon = url_coupon;
    }

    public void setNomEstabliment(String nomEstabliment) {
        this.nomEstabliment = nomEstabliment;
    }
}
