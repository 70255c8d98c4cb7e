/**
 * Monster tables. The first four are indexed by monster type (0..2), the last two by kindIndex
 * (type * 3 + variant).
 */
public final class EnemyTable
{
	// Смещение тела от позиции по вертикали и его высота
	public static final byte bodyOffset[] = { 8, 14, 0 };
	public static final byte bodyHeight[] = { 36, 30, 44 };

	// Hit box: x distance from the position to its left edge, y distance to its top, size
	public static final byte hitCenterX[] = { 15, 12, 18 };
	public static final byte hitCenterY[] = { 8, 14, 0 };
	public static final byte hitW[] = { 30, 24, 36 };
	public static final byte hitH[] = { 36, 30, 44 };

	// Очки и число монет за убийство
	public static final byte scoreBonus[] = { 10, 12, 15, 20, 25, 30, 30, 35, 40 };
	public static final byte dropCounts[] = { 1, 1, 2, 2, 2, 3, 3, 3, 4 };

} // EnemyTable
