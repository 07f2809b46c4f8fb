/*
 * Unchecked exception that carries an SDErrorOutput in a public field. The no-argument constructor
 * leaves that field null.
 */
package evvero.mobile.service;

public class SDDatasetErrorFoundException extends RuntimeException {
    private static final long serialVersionUID = -6233934495602567995L;
    public SDErrorOutput errorOutput;

    @SuppressWarnings("unused")
    public SDDatasetErrorFoundException() {

    }

    public SDDatasetErrorFoundException(SDErrorOutput errorOutput) {
        this.errorOutput = errorOutput;
    }
}
