/*
 * States that an ad loader's loadState moves through, from IDLE to DESTROYED.
 */
package ad.display

enum class AdState {
    IDLE, LOADING, LOADED, READY, SHOWN, FAILED, TIMEOUT, DESTROYED
}
