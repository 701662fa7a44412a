/**
 * Empty interface declaring no methods; implementing it adds only the type itself.
 */
interface Tag
{
}
