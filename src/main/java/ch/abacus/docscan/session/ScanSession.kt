package ch.abacus.docscan.session

class ScanSession {
    /**
     * Empty until a guid is assigned; callers should not treat "" as a real session id.
     */
    var guid = ""
}
