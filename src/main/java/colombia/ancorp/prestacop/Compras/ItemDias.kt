/*
 * Holds one plan entry: plan name, title, message and price, all set by the constructor and
 * mutable afterwards.
 */
package colombia.ancorp.prestacop.Compras

class ItemDias {
    var plan:String
    var titulo:String
    var mensaje:String
    var valor:Double
    constructor(plan: String, title:String, message:String, valor:Double) {
        this.plan=plan
        titulo=title
        mensaje=message
        this.valor=valor
    }
}
