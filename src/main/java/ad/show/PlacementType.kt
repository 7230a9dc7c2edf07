/*
 * Lets callers write PlacementType for AdType; both name one enum.
 */
package ad.show

typealias PlacementType = AdType
