/*
 * Holds optional subject data together with an optional error; either may be null.
 */
package model

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError

data class SubjectDataResult(val data: PLSubjectData?, val error: PLError?)
