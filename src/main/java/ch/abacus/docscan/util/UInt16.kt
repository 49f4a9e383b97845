package ch.abacus.docscan.util
