// проверяет находится ли точка внутри прямоугольника
public final class RectUtil {
    public static boolean contains(int targetX, int targetY, int rectX, int rectY, int rectWidth, int rectHeight) {
        if(targetX > rectX && targetX < rectX + rectWidth && targetY > rectY && targetY < rectY + rectHeight)
        {
            return true;// точка внутри
        }

        return false;
    }
}
