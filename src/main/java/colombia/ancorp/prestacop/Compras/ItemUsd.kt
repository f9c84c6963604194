/*
 * Holds a title, message and price, like ItemDias but with no plan field.
 */
package colombia.ancorp.prestacop.Compras

class ItemUsd {
    var titulo:String
    var mensaje:String
    var  valor:Double

    constructor(title:String, message:String, valor:Double) {

        titulo=title
        mensaje=message
        this.valor=valor
    }
}
