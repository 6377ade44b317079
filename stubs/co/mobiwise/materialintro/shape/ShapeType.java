// Stand-in for MaterialIntroView's ShapeType (co.mobiwise.materialintro, not served here): the
// target shape the app asks for; the stand-in draws no shape.
package co.mobiwise.materialintro.shape;

public enum ShapeType {
    RECTANGLE
}
